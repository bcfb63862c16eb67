/*
 * Stand-in for the audit message base of the maker's older audit library
 * (com.melvitro.log.base.AuditMessage2), which no registry serves. A subclass names the event and
 * adds its participants and objects; getXML writes the DICOM PS3.15 AuditMessage
 * (EventIdentification, ActiveParticipant, AuditSourceIdentification,
 * ParticipantObjectIdentification) and send hands it to the current audit library's AuditTrail,
 * which sends it as syslog over UDP to the audit record repository.
 */
package com.melvitro.log.base;

import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;

import generated.atna.dicom95.CodedValueType;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AuditMessage2
{
	protected static final CodedEntry SOURCE_ROLE = new CodedEntry("110153", "DCM", "Source Role ID");
	protected static final CodedEntry DESTINATION_ROLE = new CodedEntry("110152", "DCM", "Destination Role ID");
	protected static final CodedEntry PATIENT_NUMBER = new CodedEntry("2", "RFC-3881", "Patient Number");
	protected static final CodedEntry REPORT_NUMBER = new CodedEntry("9", "RFC-3881", "Report Number");

	private final String eventDateTime = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
	private final String eventOutcome;
	private final String auditSourceID;
	private final String enterpriseID;
	private final CodedValueType auditSourceType;
	private final CodedValueType eventId;
	private final String eventActionCode;
	private final List<CodedValueType> eventTypes = new ArrayList<CodedValueType>();
	private final List<Object[]> participants = new ArrayList<Object[]>();
	private final List<Object[]> objects = new ArrayList<Object[]>();

	/**
	 * eventOutcome: "0" success, "4" minor, "8" serious, "12" major failure.
	 */
	protected AuditMessage2(String eventOutcome, String auditSourceID, String enterpriseID,
			CodedValueType auditSourceType, CodedValueType eventId, String eventActionCode)
	{
		this.eventOutcome = eventOutcome;
		this.auditSourceID = auditSourceID;
		this.enterpriseID = enterpriseID;
		this.auditSourceType = auditSourceType;
		this.eventId = eventId;
		this.eventActionCode = eventActionCode;
	}

	/** Adds an EventTypeCode; null is left out. */
	protected void eventType(CodedValueType type)
	{
		if (type != null)
			eventTypes.add(type);
	}

	/** Adds an ActiveParticipant; null is left out, role may be null. */
	protected void participant(ActiveParticipant p, boolean requestor, CodedValueType role)
	{
		if (p != null)
			participants.add(new Object[] { p, requestor, role });
	}

	/**
	 * Adds a ParticipantObjectIdentification; null is left out. typeCode 1 person, 2 system
	 * object; role 1 patient, 3 report, 20 job, 24 query.
	 */
	protected void object(ParticipantObject po, String typeCode, String role, CodedValueType idType)
	{
		if (po != null)
			objects.add(new Object[] { po, typeCode, role, idType });
	}

	/**
	 * Sends the message; deviceName stands for the audit source when the message names none.
	 */
	public void send(String deviceName) throws Exception
	{
		Document doc = getXML(deviceName).getOwnerDocument();
		AuditTrail.getInstance().send(doc, AuditRepositoryClientConfiguration.getInstance());
	}

	/** The AuditMessage element, the document element of its own document. */
	public Element getXML(String deviceName) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("AuditMessage");
		doc.appendChild(root);

		Element event = add(root, "EventIdentification");
		event.setAttribute("EventActionCode", eventActionCode);
		event.setAttribute("EventDateTime", eventDateTime);
		event.setAttribute("EventOutcomeIndicator", eventOutcome);
		code(event, "EventID", eventId);
		for (CodedValueType type : eventTypes)
			code(event, "EventTypeCode", type);

		for (Object[] p : participants)
		{
			ActiveParticipant ap = (ActiveParticipant) p[0];
			Element e = add(root, "ActiveParticipant");
			e.setAttribute("UserID", ap.getId() != null ? ap.getId() : "");
			attr(e, "AlternativeUserID", ap.getAlternativeId());
			attr(e, "UserName", ap.getName());
			e.setAttribute("UserIsRequestor", String.valueOf(p[1]));
			attr(e, "NetworkAccessPointID", ap.getNetworkAccessPointId());
			attr(e, "NetworkAccessPointTypeCode", ap.getNetworkAccessPointType());
			if (p[2] != null)
				code(e, "RoleIDCode", (CodedValueType) p[2]);
		}

		Element source = add(root, "AuditSourceIdentification");
		attr(source, "AuditEnterpriseSiteID", enterpriseID);
		source.setAttribute("AuditSourceID",
				auditSourceID != null && !auditSourceID.isEmpty() ? auditSourceID : String.valueOf(deviceName));
		if (auditSourceType != null)
			code(source, "AuditSourceTypeCode", auditSourceType);

		for (Object[] o : objects)
		{
			ParticipantObject po = (ParticipantObject) o[0];
			Element e = add(root, "ParticipantObjectIdentification");
			e.setAttribute("ParticipantObjectID", po.getId() != null ? po.getId() : "");
			e.setAttribute("ParticipantObjectTypeCode", (String) o[1]);
			e.setAttribute("ParticipantObjectTypeCodeRole", (String) o[2]);
			if (o[3] != null)
				code(e, "ParticipantObjectIDTypeCode", (CodedValueType) o[3]);
			if (po.getName() != null)
				add(e, "ParticipantObjectName").setTextContent(po.getName());
			if (po.getQuery() != null)
				add(e, "ParticipantObjectQuery").setTextContent(
						Base64.getEncoder().encodeToString(po.getQuery().getBytes("UTF-8")));
			detail(e, po.getDetailType(), po.getDetailValue());
			detail(e, po.getDetailType2(), po.getDetailValue2());
		}
		return root;
	}

	private static Element add(Element parent, String name)
	{
		Element e = parent.getOwnerDocument().createElement(name);
		parent.appendChild(e);
		return e;
	}

	private static void attr(Element e, String name, String value)
	{
		if (value != null)
			e.setAttribute(name, value);
	}

	private static void code(Element parent, String name, CodedValueType code)
	{
		Element e = add(parent, name);
		e.setAttribute("csd-code", code.getCode());
		attr(e, "codeSystemName", code.getCodeSystemName());
		attr(e, "originalText", code.getOriginalText());
	}

	/** A detail without type or value is left out. */
	private static void detail(Element parent, String type, byte[] value)
	{
		if (type == null && value == null)
			return;
		Element e = add(parent, "ParticipantObjectDetail");
		e.setAttribute("type", type != null ? type : "");
		e.setAttribute("value", value != null ? Base64.getEncoder().encodeToString(value) : "");
	}
}
