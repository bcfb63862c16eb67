/*
 * Builds and emits audit records for a document registry's register, metadata-update, stored-query
 * and delete transactions. Each public method follows the same steps: it replaces a missing user,
 * maps the success flag to an outcome code, describes the source and destination as
 * ActiveParticipant objects and the submission set or query as ParticipantObject values, then
 * builds one audit message. Register, update and query messages are built with builders and sent
 * at once through the AuditTrail singleton. Delete messages are handed to the AuditThread queue
 * instead. The only shared state is the static logger.
 */
package com.lanbelor.xds.srv.tools.auditlog;

import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryAuditXDSMetadataUpdate;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryMultiPatientQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryRegisterAudit;
import com.lanbelor.xds.srv.tools.log.SysOut;
import com.melvitro.log.audittrail2.DeleteDocumentSet_Receive;
import com.melvitro.log.audittrail2.DeleteDocumentSet_Send;
import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;
import com.melvitro.log.tables.AuditSourceType;
import com.melvitro.log.tables.ParticipantObjectIDType;

import generated.atna.dicom95.CodedValueType;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

public class RegistryAutidLog2 {
	/**
	 * Shared logger used by both the static helper and the instance methods.
	 */
	private final static SysOut sysLog = SysOut.getInstance("XDS3");

	/**
	 * Turns a map of document id to description into one ParticipantObject per entry, with the
	 * description stored as UTF-8 bytes under the "Metadata" detail type; the array order follows
	 * the HashMap's iteration order, which is unspecified.
	 */
	public static ParticipantObject[] createDocDescription(HashMap<String, String> docDescH) {
		sysLog.debug("start createDocDescription:");
		// A null map gives null, while an empty map gives an empty array.
		if (docDescH == null) return null;
		try {
			int i = 0;
			// Sized exactly to the map so that i ends at size() after the loop.
			ParticipantObject[] docDescPA = new ParticipantObject[docDescH.size()];
			for (Iterator iterator = docDescH.keySet().iterator(); iterator.hasNext();) {
				String docuid = (String) iterator.next();
				String desc = docDescH.get(docuid);
				sysLog.debug("createDocDescription:" + desc);
				// A null description throws NullPointerException on getBytes, which the catch
				// below turns into a null result.
				docDescPA[i++] = new ParticipantObject(docuid,
						null,
						null,
						"Metadata",
						desc.getBytes("UTF-8"));
			}
			return docDescPA;
		}
		catch (Exception e) {
			// Any failure is only logged, so callers get null rather than an exception.
			sysLog.error(e);
		}
		return null;
	}

	/**
	 * Runs a single stored-query audit with placeholder values, a random urn:uuid query id and
	 * null purpose-of-use entries passed as the text "null".
	 */
	public static void main(String[] args) {
		try {
			RegistryAutidLog2 raut = new RegistryAutidLog2();
			String user = "user";
			String replyToUrl = "http://www.w3.org/2005/08/addressing/anonymous";
			String sourceIP = "10.10.10.74";
			String repositotyUID = "repuid";
			String patientID = "patid";
			String docUniqueID = "docid";
			long usedTime = 1;
			boolean isSuccess = true;
			String transactionID = "";
			System.out.println("***************************************");
			ByteArrayOutputStream requestxml = new ByteArrayOutputStream();
			requestxml.write("hallo".getBytes());
			// The id is random, so it never matches the multi-patient ids and takes the
			// single-patient branch of query.
			raut.query(new String[]{"null", "null", "null"}, new String[]{"null", "null", "null"},
					user, sourceIP, replyToUrl,
					"http://registry.example:8081/XDS/registry",
					"15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO", usedTime,
					isSuccess, requestxml, "urn:uuid:" + UUID.randomUUID().toString(),
					transactionID, null);
		}
		catch (Exception e) {
			sysLog.error(e);
		}
	}

	/**
	 * Audits a metadata update of a submission set and sends it synchronously; send or build
	 * errors propagate to the caller because the method declares Exception.
	 */
	public void updateDocumentSet(String[] role, String[] purposeOfUse, String user, String sourceIP, String replyToUrl, String registryUrl, String submissionSetUniqueID, String submissionSetPatientID, long usedTime, boolean isSuccess, String transactionID, HashMap<String, String> docDesc) throws Exception {
		// With no user, a thread and host label is used instead, for example thread 17 on host h
		// gives "<17>@<h>".
		if (user == null || user.length() < 1) user = "<" + Thread.currentThread().getId() + ">@<" + Util.getHostName() + ">";
		//create document description
		ParticipantObject[] docDescPA = createDocDescription(docDesc);

		//eventOutcome: 0 = success, 4 = minor failure, 8 = serious failure, 12 = major failure
		String eventOutcome = "0";
		// Only two of the four outcome codes are produced: true gives 0 and false gives 8, which
		// Integer.valueOf later parses for the builder.
		if (isSuccess == false) eventOutcome = "8";

		//settings
		String auditSourceID = Util.getRegistryAuditSourceID();
		String auditSourceEnterpriseID = "Example-Enterprise";
		CodedValueType auditSourceType = AuditSourceType.IHE_DOCUMENT_REGISTRY;
		ActiveParticipant source = new ActiveParticipant(replyToUrl, null, null,
				sourceIP, "2");
		ActiveParticipant destination = new ActiveParticipant(registryUrl,
				null, null, Util.getHostIP(), "2");
		// The requesting user is recorded as the destination's alternative id, not as a separate
		// participant.
		destination.setAlternativeId(user);
		new ActiveParticipant(user, null);
		LinkedList<String> patients = new LinkedList<String>();
		patients.add(submissionSetPatientID);
		ParticipantObject submissionSet = new ParticipantObject(submissionSetUniqueID, null, null, null, null);

		// Must run before the builder, because it indexes elements 0 to 2; a non-null array
		// shorter than three throws ArrayIndexOutOfBoundsException.
		purposeOfUse = checkPou(purposeOfUse);
		DocumentRegistryAuditXDSMetadataUpdate audit = new DocumentRegistryAuditXDSMetadataUpdate.Builder(Integer.valueOf(eventOutcome),
				destination.toNewActiveParticipant(), source.toNewActiveParticipant())
				.setAuditSourceID(auditSourceID)
				.setAuditSourceType("4")
				.setPatients(patients)
				.setSourceIdCode("4")
				.setSubmissionSet(submissionSet.toNewParticipantObject())
				.setXuaPurposeOfUse(purposeOfUse[0], purposeOfUse[1], purposeOfUse[2])
				.build();

		// write an audit log entry
		AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());
	}

	/**
	 * Same steps as updateDocumentSet but builds a register audit; docDesc, role, usedTime and
	 * transactionID do not affect the message.
	 */
	public void registerDocumentSet(String[] role, String[] purposeOfUse, String user, String sourceIP, String replyToUrl, String registryUrl, String submissionSetUniqueID, String submissionSetPatientID, long usedTime, boolean isSuccess, String transactionID, HashMap<String, String> docDesc) throws Exception {
		if (user == null || user.length() < 1) user = "<" + Thread.currentThread().getId() + ">@<" + Util.getHostName() + ">";

		//eventOutcome: 0 = success, 4 = minor failure, 8 = serious failure, 12 = major failure
		String eventOutcome = "0";
		if (isSuccess == false) eventOutcome = "8";

		//settings
		String auditSourceID = Util.getRegistryAuditSourceID();
		ActiveParticipant source = new ActiveParticipant(replyToUrl, null, null, sourceIP, "2");
		ActiveParticipant destination = new ActiveParticipant(registryUrl,null, null, Util.getHostIP(), "2");
		// As in updateDocumentSet, the user travels only as the destination's alternative id.
		destination.setAlternativeId(user);
		ParticipantObject submissionSet = new ParticipantObject(submissionSetUniqueID, null, null, null, null);
		LinkedList<String> patients = new LinkedList<String>();
		patients.add(submissionSetPatientID);
		purposeOfUse = checkPou(purposeOfUse);
		// The builder receives the destination first and the source second.
		DocumentRegistryRegisterAudit audit = new DocumentRegistryRegisterAudit.Builder(Integer.valueOf(eventOutcome),
				destination.toNewActiveParticipant(), source.toNewActiveParticipant())
				.setAuditSourceID(auditSourceID)
				.setAuditSourceType("4")
				.setPatients(patients)
				.setSourceIdCode("4")
				.setSubmissionSet(submissionSet.toNewParticipantObject())
				.setXuaPurposeOfUse(purposeOfUse[0], purposeOfUse[1], purposeOfUse[2])
				.build();

		// write an audit log entry
		AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());
	}

	/**
	 * Replaces a null purpose-of-use with three "undef" values; a non-null array is returned
	 * unchanged, including any null elements.
	 */
	private String[] checkPou(String[] purposeOfUse) {
		if (purposeOfUse == null) {
			purposeOfUse = new String[3];
			purposeOfUse[0] = "undef";
			purposeOfUse[1] = "undef";
			purposeOfUse[2] = "undef";
		}
		return purposeOfUse;
	}

	/**
	 * Audits a registry stored query, choosing the single-patient or multi-patient message by the
	 * stored query id; storedQueryid must not be null because equals is called on it.
	 */
	public void query(String[] role, String[] purposeOfUse, String user, String sourceIP, String replyToUrl, String registryUrl, String patientID, long usedTime, boolean isSuccess, ByteArrayOutputStream requestxml, String storedQueryid, String transactionID, HashMap<String, String> docDesc) throws Exception {
		if (user == null || user.length() < 1) user = "<" + Thread.currentThread().getId() + ">@<" + Util.getHostName() + ">";
		//create document description
		ParticipantObject[] docDescPA = createDocDescription(docDesc);
		//eventOutcome: 0 = success, 4 = minor failure, 8 = serious failure, 12 = major failure
		String eventOutcome = "0";
		if (isSuccess == false) eventOutcome = "8";
		//settings
		String auditSourceID = Util.getRegistryAuditSourceID();
		String auditSourceEnterpriseID = "Example-Enterprise";
		CodedValueType auditSourceType = AuditSourceType.IHE_DOCUMENT_REGISTRY;
		// Unlike the other methods, the user is passed into both participants here rather than set
		// as an alternative id.
		ActiveParticipant source = new ActiveParticipant(replyToUrl, null, user, sourceIP, "2");
		ActiveParticipant destination = new ActiveParticipant(registryUrl, null, user, Util.getHostIP(), "2");
		new ActiveParticipant(user, null);
		ParticipantObject patient = null;
		if (patientID != null && patientID.length() > 1) {
			patient = new ParticipantObject(patientID, null, null, null, null);
		}
		LinkedList<String> patients = new LinkedList<String>();
		// The patient id is added even when it is null or empty, so the list always has exactly
		// one element.
		patients.add(patientID);
		// The request XML is decoded as UTF-8, and "UTF-8" is stored as
		// the QueryEncoding detail value.
		ParticipantObject query = new ParticipantObject(
				storedQueryid,
				"Stored Query ID",
				new String(requestxml.toByteArray(), "UTF-8"),
				"QueryEncoding",
				"UTF-8".getBytes(),
				null,
				null);
		CodedEntry transaction = ParticipantObjectIDType.IHE_TRANSACTION_REGISTRY_STORED_QUERY;

		// multi patient stored queries
		boolean isMPQ = false;
		// These two fixed ids are the ones treated as multi-patient stored queries; any other id
		// takes the single-patient branch.
		if (storedQueryid.equals("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f")) {
			isMPQ = true;
		}
		if (storedQueryid.equals("urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df")) {
			isMPQ = true;
		}

		// Normalised for both branches, although only the single-patient branch reads it.
		purposeOfUse = checkPou(purposeOfUse);
		if (isMPQ == false) {
			DocumentRegistryAudit audit = new DocumentRegistryAudit.Builder(Integer.valueOf(eventOutcome),
					destination.toNewActiveParticipant(), source.toNewActiveParticipant())
					.setAuditSourceID(auditSourceID)
					.setAuditSourceType("4")
					.setPatients(patients)
					.setSourceIdCode("4")
					.setQuery(query.toNewParticipantObject())
					.setXuaPurposeOfUse(purposeOfUse[0], purposeOfUse[1], purposeOfUse[2])
					.build();

			// write an audit log entry
			AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());

		} else {
			// The multi-patient message is built without purpose-of-use values.
			DocumentRegistryMultiPatientQueryAudit audit = new DocumentRegistryMultiPatientQueryAudit.Builder(Integer.valueOf(eventOutcome),
					destination.toNewActiveParticipant(), source.toNewActiveParticipant())
					.setAuditSourceID(auditSourceID)
					.setAuditSourceType("4")
					.setPatients(patients)
					.setSourceIdCode("4")
					.setQuery(query.toNewParticipantObject())
					.build();

			// write an audit log entry
			AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());
		}
	}

	/**
	 * Records a delete document set request sent from this host to a repository, queued on
	 * AuditThread rather than sent immediately.
	 */
	public void deleteDocumentSetToRepo(String user, String repositoryUrl, String registryUrl, String uuid, long usedTime, boolean isSuccess, String transactionID) throws Exception {
		if (user == null || user.length() < 1) user = "<" + Thread.currentThread().getId() + ">@<" + Util.getHostName() + ">";

		//eventOutcome: 0 = success, 4 = minor failure, 8 = serious failure, 12 = major failure
		String eventOutcome = "0";
		if (isSuccess == false) eventOutcome = "8";

		//settings
		String auditSourceID = Util.getRegistryAuditSourceID();
		String auditSourceEnterpriseID = "Example-Enterprise";
		CodedValueType auditSourceType = AuditSourceType.IHE_DOCUMENT_REGISTRY;
		// The local host is the source here, and the repository is the destination.
		ActiveParticipant source = new ActiveParticipant(null, null, null, Util.getHostIP(), "2");
		// A malformed repository URL throws MalformedURLException before anything is queued; its
		// host part becomes the destination's network id.
		URL u = new URL(repositoryUrl);
		ActiveParticipant destination = new ActiveParticipant(repositoryUrl, null, null, u.getHost(), "1");
		ActiveParticipant humanRequestor = new ActiveParticipant(user, null);
		ParticipantObject patient = null;
		CodedEntry transaction = ParticipantObjectIDType.IHE_TRANSACTION_DELETE_DOCUMENT_SET;
		// The duration is stored as decimal text, for example usedTime 250 gives the UTF-8 bytes
		// of "250".
		byte[] tmp = new String("" + usedTime).getBytes("UTF-8");
		ParticipantObject transactionReport = new ParticipantObject(
				transactionID,
				"Transaction ID",
				null,
				"DURATION",
				tmp);
		ParticipantObject report = new ParticipantObject(uuid, null, null, null, null);
		// The send-side message takes the deleted object inside a list holding this single entry.
		ArrayList reportL = new ArrayList();
		reportL.add(report);

		AuditMessage2 audit = new DeleteDocumentSet_Send(eventOutcome, auditSourceID, auditSourceEnterpriseID, auditSourceType, source, destination, humanRequestor, patient, reportL, transaction, transactionReport);
		// Queued for AuditThread to deliver, so a delivery failure does not reach this method's
		// caller.
		AuditThread.getInstance().addMessage(audit);
	}

	/**
	 * Records a delete document set request that the registry received from a remote source and
	 * queues it like deleteDocumentSetToRepo.
	 */
	public void deleteDocumentSet(String user, String sourceIP, String replyToUrl, String registryUrl, String uuid, long usedTime, boolean isSuccess, String transactionID) throws Exception {
		if (user == null || user.length() < 1) user = "<" + Thread.currentThread().getId() + ">@<" + Util.getHostName() + ">";
		//eventOutcome: 0 = success, 4 = minor failure, 8 = serious failure, 12 = major failure
		String eventOutcome = "0";
		if (isSuccess == false) eventOutcome = "8";
		//settings
		String auditSourceID = Util.getRegistryAuditSourceID();
		String auditSourceEnterpriseID = "Example-Enterprise";
		CodedValueType auditSourceType = AuditSourceType.IHE_DOCUMENT_REGISTRY;
		ActiveParticipant source = new ActiveParticipant(replyToUrl, null, null, sourceIP, "2");
		ActiveParticipant destination = new ActiveParticipant(registryUrl, null, null, Util.getHostIP(), "2");
		ActiveParticipant humanRequestor = new ActiveParticipant(user, null);
		ParticipantObject patient = null;
		CodedEntry transaction = ParticipantObjectIDType.IHE_TRANSACTION_DELETE_DOCUMENT_SET;
		byte[] tmp = new String("" + usedTime).getBytes("UTF-8");
		ParticipantObject transactionReport = new ParticipantObject(
				transactionID,
				"Transaction ID",
				null,
				"DURATION",
				tmp);
		ParticipantObject report = new ParticipantObject(uuid, null, null, null, null);
		// The receive-side message takes the deleted object directly rather than in a list.
		AuditMessage2 audit = new DeleteDocumentSet_Receive(eventOutcome, auditSourceID, auditSourceEnterpriseID, auditSourceType, source, destination, humanRequestor, patient, report, transaction, transactionReport);
		// The same queue as the send-side delete, so both delete messages are delivered by the
		// AuditThread instance.
		AuditThread.getInstance().addMessage(audit);
	}


}
