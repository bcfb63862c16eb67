/*
 * Part of the stand-in for the maker's XDS audit messages (com.lanbelor.audit.dicomsupp95.xds),
 * which no registry serves: the builder that the nested Builder of each audit class extends. It
 * writes a DICOM PS3.15 AuditMessage with the event codes of the IHE ITI Technical Framework:
 * EventIdentification, the source and destination systems and the human requestor as
 * ActiveParticipant, AuditSourceIdentification, and a ParticipantObjectIdentification for each
 * patient, the submission set, the query and each document that was set.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.Audit;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XdsAuditBuilder<B extends XdsAuditBuilder<B, A>, A extends Audit>
{
	/**
	 * A coded value: code, code system name and original text.
	 */
	protected static final class Code
	{
		private final String code;
		private final String system;
		private final String text;

		protected Code(String code, String system, String text)
		{
			this.code = code;
			this.system = system;
			this.text = text;
		}
	}

	protected static final Code EXPORT = new Code("110106", "DCM", "Export");
	protected static final Code IMPORT = new Code("110107", "DCM", "Import");
	protected static final Code PATIENT_RECORD = new Code("110110", "DCM", "Patient Record");
	protected static final Code QUERY = new Code("110112", "DCM", "Query");
	private static final Code SOURCE_ROLE = new Code("110153", "DCM", "Source Role ID");
	private static final Code DESTINATION_ROLE = new Code("110152", "DCM", "Destination Role ID");
	private static final Code PATIENT_NUMBER = new Code("2", "RFC-3881", "Patient Number");
	private static final Code REPORT_NUMBER = new Code("9", "RFC-3881", "Report Number");
	private static final Code SUBMISSION_SET = new Code("urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd",
			"IHE XDS Metadata", "submission set classificationNode");

	protected static Code transaction(String id, String name)
	{
		return new Code(id, "IHE Transactions", name);
	}

	private final Code eventId;
	private final String eventActionCode;
	private final Code eventType;
	private final boolean requesterIsDestination;
	private final int eventOutcomeIndicator;
	private final ActiveParticipant destination;
	private final ActiveParticipant source;
	private String auditSourceID;
	private String auditSourceType;
	private String sourceIdCode;
	private ActiveParticipant humanRequestor;
	private List<String> patients;
	private ParticipantObject submissionSet;
	private ParticipantObject query;
	private List<? extends ParticipantObject> documents;
	private Code purposeOfUse;

	/**
	 * destination and source are the systems the request goes to and comes from. When
	 * requesterIsDestination is true (a retrieve: the documents flow back to the requester), the
	 * requesting system takes the Destination role and the answering one the Source role.
	 */
	protected XdsAuditBuilder(Code eventId, String eventActionCode, Code eventType, boolean requesterIsDestination,
			int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source)
	{
		this.eventId = eventId;
		this.eventActionCode = eventActionCode;
		this.eventType = eventType;
		this.requesterIsDestination = requesterIsDestination;
		this.eventOutcomeIndicator = eventOutcomeIndicator;
		this.destination = destination;
		this.source = source;
	}

	protected abstract A create(Element auditMessage);

	@SuppressWarnings("unchecked")
	private B self()
	{
		return (B) this;
	}

	public B setAuditSourceID(String auditSourceID)
	{
		this.auditSourceID = auditSourceID;
		return self();
	}

	/**
	 * The code of AuditSourceTypeCode, for example "4" (application server process).
	 */
	public B setAuditSourceType(String auditSourceType)
	{
		this.auditSourceType = auditSourceType;
		return self();
	}

	/**
	 * The original text of AuditSourceTypeCode.
	 */
	public B setSourceIdCode(String sourceIdCode)
	{
		this.sourceIdCode = sourceIdCode;
		return self();
	}

	public B setHumanRequestor(ActiveParticipant humanRequestor)
	{
		this.humanRequestor = humanRequestor;
		return self();
	}

	/**
	 * Patient ids in HL7 CX form; null entries are left out.
	 */
	public B setPatients(List<String> patients)
	{
		this.patients = patients;
		return self();
	}

	public B setSubmissionSet(ParticipantObject submissionSet)
	{
		this.submissionSet = submissionSet;
		return self();
	}

	/**
	 * The stored query: its id is the query id, its query text the AdhocQueryRequest.
	 */
	public B setQuery(ParticipantObject query)
	{
		this.query = query;
		return self();
	}

	/**
	 * Documents or metadata objects by their unique id or entryUUID; null entries are left out.
	 */
	public B setDocuments(List<? extends ParticipantObject> documents)
	{
		this.documents = documents;
		return self();
	}

	/**
	 * The XUA purpose of use; no PurposeOfUse element is written for a null code.
	 */
	public B setXuaPurposeOfUse(String code, String codeSystemName, String originalText)
	{
		this.purposeOfUse = code == null ? null : new Code(code, codeSystemName, originalText);
		return self();
	}

	public A build()
	{
		Document doc = newDocument();
		Element root = doc.createElement("AuditMessage");
		doc.appendChild(root);

		Element event = add(root, "EventIdentification");
		event.setAttribute("EventActionCode", eventActionCode);
		event.setAttribute("EventDateTime", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
		event.setAttribute("EventOutcomeIndicator", String.valueOf(eventOutcomeIndicator));
		addCode(event, "EventID", eventId);
		addCode(event, "EventTypeCode", eventType);
		if (purposeOfUse != null)
			addCode(event, "PurposeOfUse", purposeOfUse);

		if (requesterIsDestination)
		{
			addParticipant(root, destination, false, SOURCE_ROLE);
			addParticipant(root, source, true, DESTINATION_ROLE);
		}
		else
		{
			addParticipant(root, source, true, SOURCE_ROLE);
			addParticipant(root, destination, false, DESTINATION_ROLE);
		}
		addParticipant(root, humanRequestor, true, null);

		Element auditSource = add(root, "AuditSourceIdentification");
		auditSource.setAttribute("AuditSourceID", auditSourceID != null ? auditSourceID : localHostName());
		// The DICOM audit source types are the codes 1 to 9; another code has no code system.
		if (auditSourceType != null)
			addCode(auditSource, "AuditSourceTypeCode", new Code(auditSourceType,
					auditSourceType.matches("[1-9]") ? "DCM" : null, sourceIdCode != null ? sourceIdCode : auditSourceType));

		if (patients != null)
		{
			for (String patient : patients)
			{
				if (patient != null)
					addObject(root, patient, "1", "1", PATIENT_NUMBER, null);
			}
		}
		if (submissionSet != null)
			addObject(root, submissionSet.getId(), "2", "20", SUBMISSION_SET, submissionSet);
		if (query != null)
			addObject(root, query.getId(), "2", "24", eventType, query);
		if (documents != null)
		{
			for (ParticipantObject document : documents)
			{
				if (document != null)
					addObject(root, document.getId(), "2", "3", REPORT_NUMBER, document);
			}
		}
		return create(root);
	}

	private static Document newDocument()
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Element add(Element parent, String name)
	{
		Element e = parent.getOwnerDocument().createElement(name);
		parent.appendChild(e);
		return e;
	}

	private static void setIfNotNull(Element e, String attribute, String value)
	{
		if (value != null)
			e.setAttribute(attribute, value);
	}

	private static void addCode(Element parent, String name, Code code)
	{
		Element e = add(parent, name);
		e.setAttribute("csd-code", code.code);
		setIfNotNull(e, "codeSystemName", code.system);
		setIfNotNull(e, "originalText", code.text);
	}

	private static void addParticipant(Element root, ActiveParticipant p, boolean isRequestor, Code role)
	{
		if (p == null)
			return;
		Element e = add(root, "ActiveParticipant");
		e.setAttribute("UserID", p.getId() != null ? p.getId() : "");
		setIfNotNull(e, "AlternativeUserID", p.getAlternativeId());
		setIfNotNull(e, "UserName", p.getName());
		e.setAttribute("UserIsRequestor", String.valueOf(isRequestor));
		setIfNotNull(e, "NetworkAccessPointID", p.getNetworkAccessPointId());
		setIfNotNull(e, "NetworkAccessPointTypeCode", p.getNetworkAccessPointType());
		if (role != null)
			addCode(e, "RoleIDCode", role);
	}

	/**
	 * typeCode 1 person, 2 system object; role 1 patient, 3 report, 20 job, 24 query. A query text
	 * goes into ParticipantObjectQuery, otherwise a name into ParticipantObjectName.
	 */
	private static void addObject(Element root, String id, String typeCode, String role, Code idType,
			ParticipantObject po)
	{
		Element e = add(root, "ParticipantObjectIdentification");
		e.setAttribute("ParticipantObjectID", id != null ? id : "");
		e.setAttribute("ParticipantObjectTypeCode", typeCode);
		e.setAttribute("ParticipantObjectTypeCodeRole", role);
		addCode(e, "ParticipantObjectIDTypeCode", idType);
		if (po == null)
			return;
		if (po.getQuery() != null)
			add(e, "ParticipantObjectQuery").setTextContent(base64(po.getQuery().getBytes(StandardCharsets.UTF_8)));
		else if (po.getName() != null)
			add(e, "ParticipantObjectName").setTextContent(po.getName());
		addDetail(e, po.getDetailType(), po.getDetailValue());
		addDetail(e, po.getDetailType2(), po.getDetailValue2());
	}

	private static void addDetail(Element parent, String type, byte[] value)
	{
		if (type == null)
			return;
		Element e = add(parent, "ParticipantObjectDetail");
		e.setAttribute("type", type);
		e.setAttribute("value", value != null ? base64(value) : "");
	}

	private static String base64(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	private static String localHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return "localhost";
		}
	}
}
