/*
 * Builds and sends audit records for XDS document source, administrator and consumer operations.
 * The register, update, stored-query and retrieve methods first check for an A2R2 group on the
 * XdsAuditParameter; if one is present, writeA2R2Audit sends one record per A2R2 parameter, and
 * the IHE record follows only when the group asks for it. The IHE record is built with an
 * operation-specific builder from a destination participant made by createNetworkParticipant, a
 * local source participant (thread ID and local address), the requesting user, the patient and the
 * subject objects. The finished record is handed to makeAudit, which sends it through the shared
 * AuditTrail under a class-wide lock.
 */
package com.lanbelor.xds.audit;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.atna.client.AuditFac;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.Audit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentAdministratorRemoveDocumentsAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentAdministratorRemoveMetadataAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentAdministratorUpdateDocumentSetAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerMultiPatientQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerRetrieveAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentSourceAudit;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.audit.a2r2.A2R2AuditParameter;

import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

public class XdsAudit {

	private static String host = null;
	private static int port = -1;

	public static void setHost(String audit_host) {
		host = audit_host;
	}

	public static String getHost() {
		return host;
	}

	public static void setPort(int audit_port) {
		port = audit_port;
	}

	public static int getPort() {
		return port;
	}

	/**
	 * A null parameter logs nothing. An A2R2 group triggers the A2R2 records; without
	 * isIHEAuditWrite the method stops there, and otherwise it also builds a document-source
	 * record whose subject is the submission set from getParticipantObject.
	 */
	public static void logRegisterDocumentSet(
			XdsAuditParameter auditParameter, int eventOutcomeIndicator, STL log) {

		if (auditParameter == null) return;
		// A2R2
		if (auditParameter.getA2R2AuditGroup() != null) {
			writeA2R2Audit(auditParameter, eventOutcomeIndicator, log);
			// Returning here means only the A2R2 records are sent for this call.
			if (!auditParameter.getA2R2AuditGroup().isIHEAuditWrite())
				return;
		}

		try {
			// Holds zero or one patient: the list stays empty when no patient ID is set.
			LinkedList<String> patients = new LinkedList<String>();
			if (auditParameter.getPatientID() != null)
				patients.add(auditParameter.getPatientID());					

			// The source participant uses the WS-Addressing anonymous URI as its ID, plus the
			// current thread ID and this host's address. getIPAddress can return null, and the
			// builder then receives that null.
			DocumentSourceAudit.Builder auditBuilder = new DocumentSourceAudit.Builder(
					eventOutcomeIndicator, createNetworkParticipant(auditParameter.getDestination()),
					new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, getThreadID(), getIPAddress(), "2"))
					.setAuditSourceID("SpiritEHR")
					.setAuditSourceType("DOC_SOURCE")
					.setSourceIdCode("IHE Document Source")
					.setHumanRequestor(auditParameter.getUser())
					.setPatients(patients)
					.setSubmissionSet(auditParameter.getParticipantObject());

			// add xua
			if (auditParameter.getPurposeOfUse() != null && auditParameter.getPurposeOfUse().length == 3)
				auditBuilder.setXuaPurposeOfUse(auditParameter.getPurposeOfUse()[0], auditParameter.getPurposeOfUse()[1], auditParameter.getPurposeOfUse()[2]);

			// Purpose of use is copied only when the array has exactly three entries; any other
			// length, or null, leaves XUA out of the record.
			Audit audit =  auditBuilder.build();

			makeAudit(audit, log);
		}
		catch (Exception e) {
			// Any failure while building the record is printed to standard error and not rethrown,
			// so the caller's operation goes on. This includes the NullPointerException from
			// createNetworkParticipant when no destination is set.
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same flow as logRegisterDocumentSet, but builds a document-administrator record
	 * for the updated submission set.
	 */
	public static void logUpdateDocumentSet(
			XdsAuditParameter auditParameter, int eventOutcomeIndicator, STL log) {

		if (auditParameter == null) return;
		// A2R2
		if (auditParameter.getA2R2AuditGroup() != null) {
			writeA2R2Audit(auditParameter, eventOutcomeIndicator, log);
			if (!auditParameter.getA2R2AuditGroup().isIHEAuditWrite())
				return;
		}

		try {
			LinkedList<String> patients = new LinkedList<String>();
			if (auditParameter.getPatientID() != null)
				patients.add(auditParameter.getPatientID());					

			DocumentAdministratorUpdateDocumentSetAudit.Builder auditBuilder = new DocumentAdministratorUpdateDocumentSetAudit.Builder(
					eventOutcomeIndicator, createNetworkParticipant(auditParameter.getDestination()),
					new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, getThreadID(), getIPAddress(), "2"))
					.setAuditSourceID("SpiritEHR")
					.setAuditSourceType("DOC_ADMINISTRATOR")
					.setSourceIdCode("IHE Document Administrator")
					.setHumanRequestor(auditParameter.getUser())
					.setPatients(patients)
					.setSubmissionSet(auditParameter.getParticipantObject());

			// add xua
			if (auditParameter.getPurposeOfUse() != null && auditParameter.getPurposeOfUse().length == 3)
				auditBuilder.setXuaPurposeOfUse(auditParameter.getPurposeOfUse()[0], auditParameter.getPurposeOfUse()[1], auditParameter.getPurposeOfUse()[2]);

			Audit audit =  auditBuilder.build();

			makeAudit(audit, log);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goes straight to the IHE record, with no A2R2 check. The subjects are the document list from
	 * getParticipantObjectXdsDocuments rather than a single submission set.
	 */
	public static void logRemoveMetadata(
			XdsAuditParameter auditParameter, int eventOutcomeIndicator, STL log) {

		if (auditParameter == null) return;
		try {
			LinkedList<String> patients = new LinkedList<String>();
			if (auditParameter.getPatientID() != null)
				patients.add(auditParameter.getPatientID());					

			DocumentAdministratorRemoveMetadataAudit.Builder auditBuilder = new DocumentAdministratorRemoveMetadataAudit.Builder(
					eventOutcomeIndicator, createNetworkParticipant(auditParameter.getDestination()),
					new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, getThreadID(), getIPAddress(), "2"))
					.setAuditSourceID("SpiritEHR")
					.setAuditSourceType("DOC_ADMINISTRATOR")
					.setSourceIdCode("IHE Document Administrator")
					.setHumanRequestor(auditParameter.getUser())
					.setPatients(patients)
					.setDocuments(auditParameter.getParticipantObjectXdsDocuments());

			// add xua
			if (auditParameter.getPurposeOfUse() != null && auditParameter.getPurposeOfUse().length == 3)
				auditBuilder.setXuaPurposeOfUse(auditParameter.getPurposeOfUse()[0], auditParameter.getPurposeOfUse()[1], auditParameter.getPurposeOfUse()[2]);

			Audit audit =  auditBuilder.build();

			makeAudit(audit, log);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has the same shape as logRemoveMetadata, but uses the remove-documents builder.
	 */
	public static void logRemoveDocuments(
			XdsAuditParameter auditParameter, int eventOutcomeIndicator, STL log) {

		if (auditParameter == null) return;
		try {
			LinkedList<String> patients = new LinkedList<String>();
			if (auditParameter.getPatientID() != null)
				patients.add(auditParameter.getPatientID());					

			DocumentAdministratorRemoveDocumentsAudit.Builder auditBuilder = new DocumentAdministratorRemoveDocumentsAudit.Builder(
					eventOutcomeIndicator, createNetworkParticipant(auditParameter.getDestination()),
					new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, getThreadID(), getIPAddress(), "2"))
					.setAuditSourceID("SpiritEHR")
					.setAuditSourceType("DOC_ADMINISTRATOR")
					.setSourceIdCode("IHE Document Administrator")
					.setHumanRequestor(auditParameter.getUser())
					.setPatients(patients)
					.setDocuments(auditParameter.getParticipantObjectXdsDocuments());

			// add xua
			if (auditParameter.getPurposeOfUse() != null && auditParameter.getPurposeOfUse().length == 3)
				auditBuilder.setXuaPurposeOfUse(auditParameter.getPurposeOfUse()[0], auditParameter.getPurposeOfUse()[1], auditParameter.getPurposeOfUse()[2]);

			Audit audit =  auditBuilder.build();

			makeAudit(audit, log);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the multi-patient consumer builder when the stored query ID equals one of two fixed
	 * UUIDs, and the single-query builder otherwise; a null query ID takes the single-query path.
	 * In both cases the subject object is the query from getParticipantObject.
	 */
	public static void logStoredQuery(
			XdsAuditParameter auditParameter, int eventOutcomeIndicator, STL log)
	throws SException {

		if (auditParameter == null) return;
		// A2R2
		if (auditParameter.getA2R2AuditGroup() != null) {
			writeA2R2Audit(auditParameter, eventOutcomeIndicator, log);
			if (!auditParameter.getA2R2AuditGroup().isIHEAuditWrite())
				return;
		}

		try {
			LinkedList<String> patients = new LinkedList<String>();
			if (auditParameter.getPatientID() != null)
				patients.add(auditParameter.getPatientID());					

			// Stays null only if a builder throws, and then the catch below runs before makeAudit
			// is reached.
			Audit audit = null;
			// check Type of Query
			if (auditParameter.getStoredQueryID() != null &&
					(auditParameter.getStoredQueryID().equals("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f") || 
							auditParameter.getStoredQueryID().equals("urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df"))) {

				// Takes the same inputs as the single-query builder below; only the record type
				// differs.
				DocumentConsumerMultiPatientQueryAudit.Builder auditBuilder = new DocumentConsumerMultiPatientQueryAudit.Builder(
						eventOutcomeIndicator, createNetworkParticipant(auditParameter.getDestination()),
						new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, getThreadID(), getIPAddress(), "2"))
						.setAuditSourceID("SpiritEHR")
						.setAuditSourceType("DOC_CONSUMER")
						.setSourceIdCode("IHE Document Consumer")
						.setHumanRequestor(auditParameter.getUser())
						.setPatients(patients)
						.setQuery(auditParameter.getParticipantObject());

				// add xua
				if (auditParameter.getPurposeOfUse() != null && auditParameter.getPurposeOfUse().length == 3)
					auditBuilder.setXuaPurposeOfUse(auditParameter.getPurposeOfUse()[0], auditParameter.getPurposeOfUse()[1], auditParameter.getPurposeOfUse()[2]);

				audit = auditBuilder.build();
			}
			else {
				DocumentConsumerQueryAudit.Builder auditBuilder = new DocumentConsumerQueryAudit.Builder(
						eventOutcomeIndicator, createNetworkParticipant(auditParameter.getDestination()),
						new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, getThreadID(), getIPAddress(), "2"))
						.setAuditSourceID("SpiritEHR")
						.setAuditSourceType("DOC_CONSUMER")
						.setSourceIdCode("IHE Document Consumer")
						.setHumanRequestor(auditParameter.getUser())
						.setPatients(patients)
						.setQuery(auditParameter.getParticipantObject());

				// add xua
				if (auditParameter.getPurposeOfUse() != null && auditParameter.getPurposeOfUse().length == 3)
					auditBuilder.setXuaPurposeOfUse(auditParameter.getPurposeOfUse()[0], auditParameter.getPurposeOfUse()[1], auditParameter.getPurposeOfUse()[2]);

				audit = auditBuilder.build();
			}

			makeAudit(audit, log);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}




	public static void logStoredQueryReceive(
			XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
	}




	public static void logCrossGatewayQuery(
			XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
	}





	public static void logCrossGatewayQueryReceive(
			XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
	}




	/**
	 * Builds a consumer retrieve record. Its document list comes from getParticipantObjectList,
	 * which wraps the single participant object in a one-element list.
	 */
	public static void logRetrieveDocument(
			XdsAuditParameter auditParameter, int eventOutcomeIndicator, STL log) {

		if (auditParameter == null) return;
		// A2R2
		if (auditParameter.getA2R2AuditGroup() != null) {
			writeA2R2Audit(auditParameter, eventOutcomeIndicator, log);
			if (!auditParameter.getA2R2AuditGroup().isIHEAuditWrite())
				return;
		}

		try {
			LinkedList<String> patients = new LinkedList<String>();
			if (auditParameter.getPatientID() != null)
				patients.add(auditParameter.getPatientID());					

			DocumentConsumerRetrieveAudit.Builder auditBuilder = new DocumentConsumerRetrieveAudit.Builder(
					eventOutcomeIndicator, createNetworkParticipant(auditParameter.getDestination()),
					new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, getThreadID(), getIPAddress(), "2"))
					.setAuditSourceID("SpiritEHR")
					.setAuditSourceType("DOC_CONSUMER")
					.setSourceIdCode("IHE Document Consumer")
					.setHumanRequestor(auditParameter.getUser())
					.setPatients(patients)
					.setDocuments(auditParameter.getParticipantObjectList());

			// add xua
			if (auditParameter.getPurposeOfUse() != null && auditParameter.getPurposeOfUse().length == 3)
				auditBuilder.setXuaPurposeOfUse(auditParameter.getPurposeOfUse()[0], auditParameter.getPurposeOfUse()[1], auditParameter.getPurposeOfUse()[2]);

			Audit audit =  auditBuilder.build();

			makeAudit(audit, log);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}




	public static void logRetrieveDocumentReceive(
			XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
	}




	public static void logCrossGatewayRetrieveSend(
			XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
	}





	public static void logCrossGatewayRetrieveReceive(
			XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
	}




	public static void logDocumentExport(
			XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
	}



	public static void logDocumentImport(
			XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
	}



	public static void logXuaAssertion(
			XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
	}



	public static void logSSLFailure(
			XdsAuditParameter audit_parameter) {
	}



	/**
	 * Returns the local host's address as text. When the local host name cannot be resolved, it
	 * prints the stack trace and returns null, and callers pass that null into the source
	 * participant.
	 */
	private static String getIPAddress () {
		try {
			return Inet6Address.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e)	{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the current thread's numeric ID in decimal, so 17 becomes "17"; each log method puts
	 * it in the source participant.
	 */
	public static String getThreadID () {
		long id = Thread.currentThread().getId();		
		return "" + id;
	}

	public static ActiveParticipant createNetworkParticipant(String endpoint) {
		String host = endpoint.replace("http://", "");
		host = host.replace("https://", "");
		if (host.indexOf(":") == -1) {
			if (host.indexOf("/") != -1)
				host = host.substring(0, host.indexOf("/"));
		}
		else
			host = host.substring(0, host.indexOf(":"));

		boolean is_ip = false;
		if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
			is_ip = true;
		return new ActiveParticipant(endpoint, null, null, host, is_ip ? "2" : "1");
	}

	/**
	 * Synchronized on the class, so concurrent log calls send one at a time. It sends the DOM
	 * document that owns the audit's XML element, using the singleton repository configuration,
	 * and logs the elapsed milliseconds. A send failure is logged as a warning and not rethrown.
	 */
	private static synchronized void makeAudit(Audit audit, STL log) {
		try {
			long start = System.currentTimeMillis();
			AuditRepositoryClientConfiguration conf = AuditRepositoryClientConfiguration.getInstance();
			AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), conf);
			log.info("[OK] Sending Audits took " + (System.currentTimeMillis() - start) + " ms");
		}
		catch (Exception e) {
			log.warn("[WARN] An Error occured when sending Audits", e);
		}
	}
	

	/**
	 * Sends one A2R2 record for each parameter in the group. For each one, AuditFac builds the
	 * record from the parameter's event, and a null result is skipped. The outcome code is set as
	 * its decimal string, ADM_error_message and ADM_destination are filled in only if not yet set,
	 * and a resolver lets the record look up keys in the parameter itself.
	 */
	@SuppressWarnings("serial")
	private static void writeA2R2Audit(XdsAuditParameter auditParameter,int eventOutcomeIndicator, STL log) {
		List<A2R2AuditParameter> a2r2audits = auditParameter.getA2R2AuditGroup().getA2R2Parameter();
		if (a2r2audits != null) {
			// The final modifier lets the anonymous resolver below capture the loop variable.
			for (final A2R2AuditParameter a2r2audit : a2r2audits) {
				try {
					com.lanbelor.atna.client.objects.Audit audit = AuditFac.create(a2r2audit.getA2R2AuditEvent(), log);
					if (audit == null) continue;
					audit.getEventIdentification().setEventOutcomeIndicator(eventOutcomeIndicator+"");
					// Ensures ADM_error_message is present, as an empty value, before the record
					// resolves its keys.
					add(a2r2audit, "ADM_error_message", "");
					if (auditParameter.getDestination() != null)
						add(a2r2audit, "ADM_destination", auditParameter.getDestination());
					else
						add(a2r2audit, "ADM_destination", "");

					audit.addValuesResolver(new KeyValuesResolver() {
												public String resolveKey( String key ) throws Exception
												{
													return a2r2audit.get( key );
												}
									});
					audit.send(log);
				}
				catch (Throwable e) {
					// Catching Throwable per entry logs the failure and moves on to the next A2R2
					// parameter instead of aborting the loop.
					log.error(e);
				}
			}
		}
	}

	private static A2R2AuditParameter add(A2R2AuditParameter a2r2audit, String adm, String value) {
		if (a2r2audit.get(adm) == null || a2r2audit.get(adm).isEmpty()) {
			if (value != null && !value.isEmpty())
				a2r2audit.put(adm, value);
			else
				a2r2audit.put(adm, "");
		}
		return a2r2audit;
	}

}
