/*
 * Builds pharmacy stored-query documents, sends them and turns the replies into document entries.
 * Each public find method hands the pending custom slot arguments to the shared
 * CmpdDocumentEntryQuery instance and asks it for a query document, then clears the slots. It then
 * fills the optional audit parameter with a participant object that carries the serialized query,
 * sends the query with the endpoint and STLSoap object through the consumer request, and returns
 * what the result parser reads from the reply. The endpoint, request sender, parser and pending
 * slots are instance state shared by all calls, so custom arguments must be added before the find
 * call they belong to.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.xds.audit.ParticipantObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.query.PartialError;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.io.XdsConsumerRequest;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.CustomQueryArgument;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xml.writer.XmlSerializer;

import javax.xml.soap.SOAPMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

public class CmpdStoredQuery {

	/**
	 * Target of every query this object sends. It can be replaced through setSoapEndpoint, and a
	 * change takes effect from the next find call on.
	 */
	private SoapEndpoint endpoint = null;
	private STLSoap stl = null;
	/**
	 * One parser serves the whole lifetime of the object, and the partial-success errors returned
	 * by getPartialSuccessErrorList come from it.
	 */
	private ResultParser resultParser = null;
	private XdsConsumerRequest consumerRequest = null;
	/**
	 * Pending extra slots for the next query. The list is null until the first
	 * addCustomQueryArgument call and is set back to null once a query document has been built.
	 */
	private List<CustomQueryArgument> customSlots = null;

	/**
	 * The parser and request sender are created here and never replaced, while the endpoint and
	 * stl are stored exactly as given.
	 */
	public CmpdStoredQuery(SoapEndpoint endpoint, STLSoap stl) {
		super();
		this.endpoint = endpoint;
		this.stl = stl;
		this.resultParser = new ResultParser();
		this.consumerRequest = new XdsConsumerRequest();
	}

	public void setSoapEndpoint(SoapEndpoint endpoint) {
		this.endpoint = endpoint;
	}

	public SoapEndpoint getSoapEndpoint() {
		return endpoint;
	}

	/**
	 * Delegates to the shared parser, so the list shows what that parser collected while parsing
	 * replies to this object's find calls. Nothing in this class resets it between calls.
	 */
	public List<PartialError> getPartialSuccessErrorList() {
		return this.resultParser.getPartialSuccessErrorList();
	}

	/**
	 * Creates the list on first use and always appends, so duplicate slot names are kept as
	 * separate entries. For example, two calls with slot "x" give a list of two arguments, and
	 * both go into the next find call.
	 */
	public void addCustomQueryArgument(String slot, String value) {
		if (customSlots == null) {
			customSlots = new ArrayList<CustomQueryArgument>();
		}

		customSlots.add(new CustomQueryArgument(slot, value));
	}

	public List<DocumentItem> findMedicationTreatmentPlans(
			XdsAuditParameter auditParameter, String patientID,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange,
			DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons,
			CodeQueryParameter formatCodes, String institution)
			throws SException {
		// The builder is a shared instance, so the slots are set on it just before building, and
		// the document it returns already contains them.
		CmpdDocumentEntryQuery deq = CmpdDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.findMedicationTreatmentPlans(patientID, classCodes,
					typeCodes, practiceSettingCodes, creationDateTimeRange,
					serviceStartDateTimeRange, serviceStopDateTimeRange,
					healthcareFacilityTypeCodes, eventCodes,
					confidentialityCodes, authorPersons, formatCodes,
					institution);
			// Clearing only after a successful build makes custom arguments one-shot, so the next
			// find call starts without them. If building throws, this line is skipped and the same
			// slots go out again with the following call.
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		}

		// Auditing is optional: with a null parameter the query is still sent, just without a
		// participant object or patient ID. The participant object is set before pharmacyQuery
		// because that call receives the audit parameter.
		if (auditParameter != null) {
			// The URN is a fixed identifier for this find method, and each of the seven methods
			// passes a different one. Passing a null home community ID leaves out the second
			// detail.
			auditParameter.setParticipantObject(this.createParticipatObject(
					"urn:uuid:c85f5ade-81c1-44b6-8f7c-48b9cd6b9489", query,
					null));
			auditParameter.setPatientID(patientID);
		}

		// Failures while sending or parsing are left to pharmacyQuery and parseDocument; this
		// method adds no handling of its own.
		SOAPMessage queryResponse = this.consumerRequest.pharmacyQuery(query,
				this.endpoint, auditParameter, this.stl);

		return this.resultParser.parseDocument(queryResponse);
	}

	/**
	 * Follows the same steps as findMedicationTreatmentPlans; only the builder method called and
	 * the audit URN differ.
	 */
	public List<DocumentItem> findPrescriptions(
			XdsAuditParameter auditParameter, String patientID,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange,
			DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons,
			CodeQueryParameter formatCodes, String institution)
			throws SException {
		CmpdDocumentEntryQuery deq = CmpdDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.findPrescriptions(patientID, classCodes, typeCodes,
					practiceSettingCodes, creationDateTimeRange,
					serviceStartDateTimeRange, serviceStopDateTimeRange,
					healthcareFacilityTypeCodes, eventCodes,
					confidentialityCodes, authorPersons, formatCodes,
					institution);
			// As in every find method, custom slots are dropped only when the builder returned a
			// document.
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		}

		if (auditParameter != null) {
			auditParameter.setParticipantObject(this.createParticipatObject(
					"urn:uuid:0e6095c5-dc3d-47d9-a219-047064086d92", query,
					null));
			auditParameter.setPatientID(patientID);
		}

		SOAPMessage queryResponse = this.consumerRequest.pharmacyQuery(query,
				this.endpoint, auditParameter, this.stl);

		return this.resultParser.parseDocument(queryResponse);
	}

	/**
	 * Same flow again: pending slots, build, clear, audit, send, parse. Only findDispenses on the
	 * builder and its own URN are specific.
	 */
	public List<DocumentItem> findDispenses(XdsAuditParameter auditParameter,
			String patientID, CodeQueryParameter classCodes,
			CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange,
			DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons,
			CodeQueryParameter formatCodes, String institution)
			throws SException {
		CmpdDocumentEntryQuery deq = CmpdDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.findDispenses(patientID, classCodes, typeCodes,
					practiceSettingCodes, creationDateTimeRange,
					serviceStartDateTimeRange, serviceStopDateTimeRange,
					healthcareFacilityTypeCodes, eventCodes,
					confidentialityCodes, authorPersons, formatCodes,
					institution);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		}

		if (auditParameter != null) {
			auditParameter.setParticipantObject(this.createParticipatObject(
					"urn:uuid:ac79c7c7-f21b-4c88-ab81-57e4889e8758", query,
					null));
			auditParameter.setPatientID(patientID);
		}

		SOAPMessage queryResponse = this.consumerRequest.pharmacyQuery(query,
				this.endpoint, auditParameter, this.stl);

		return this.resultParser.parseDocument(queryResponse);
	}

	/**
	 * Same flow, with findMedicationAdministrations as the builder method and its own audit URN.
	 */
	public List<DocumentItem> findMedicationAdministrations(
			XdsAuditParameter auditParameter, String patientID,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange,
			DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons,
			CodeQueryParameter formatCodes, String institution)
			throws SException {
		CmpdDocumentEntryQuery deq = CmpdDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.findMedicationAdministrations(patientID, classCodes,
					typeCodes, practiceSettingCodes, creationDateTimeRange,
					serviceStartDateTimeRange, serviceStopDateTimeRange,
					healthcareFacilityTypeCodes, eventCodes,
					confidentialityCodes, authorPersons, formatCodes,
					institution);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		}

		if (auditParameter != null) {
			auditParameter.setParticipantObject(this.createParticipatObject(
					"urn:uuid:fdbe8fb8-7b5c-4470-9383-8abc7135f462", query,
					null));
			auditParameter.setPatientID(patientID);
		}

		SOAPMessage queryResponse = this.consumerRequest.pharmacyQuery(query,
				this.endpoint, auditParameter, this.stl);

		return this.resultParser.parseDocument(queryResponse);
	}

	/**
	 * Same flow, with findPrescriptionsForValidation as the builder method and its own audit URN.
	 */
	public List<DocumentItem> findPrescriptionsForValidation(
			XdsAuditParameter auditParameter, String patientID,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange,
			DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons,
			CodeQueryParameter formatCodes, String institution)
			throws SException {
		CmpdDocumentEntryQuery deq = CmpdDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.findPrescriptionsForValidation(patientID, classCodes,
					typeCodes, practiceSettingCodes, creationDateTimeRange,
					serviceStartDateTimeRange, serviceStopDateTimeRange,
					healthcareFacilityTypeCodes, eventCodes,
					confidentialityCodes, authorPersons, formatCodes,
					institution);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		}

		if (auditParameter != null) {
			auditParameter.setParticipantObject(this.createParticipatObject(
					"urn:uuid:c1a43b20-0254-102e-8469-a6af440562e8", query,
					null));
			auditParameter.setPatientID(patientID);
		}

		SOAPMessage queryResponse = this.consumerRequest.pharmacyQuery(query,
				this.endpoint, auditParameter, this.stl);

		return this.resultParser.parseDocument(queryResponse);
	}

	/**
	 * Same flow, with findPrescriptionsForDispense as the builder method and its own audit URN.
	 */
	public List<DocumentItem> findPrescriptionsForDispense(
			XdsAuditParameter auditParameter, String patientID,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange,
			DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons,
			CodeQueryParameter formatCodes, String institution)
			throws SException {
		CmpdDocumentEntryQuery deq = CmpdDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.findPrescriptionsForDispense(patientID, classCodes,
					typeCodes, practiceSettingCodes, creationDateTimeRange,
					serviceStartDateTimeRange, serviceStopDateTimeRange,
					healthcareFacilityTypeCodes, eventCodes,
					confidentialityCodes, authorPersons, formatCodes,
					institution);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		}

		if (auditParameter != null) {
			auditParameter.setParticipantObject(this.createParticipatObject(
					"urn:uuid:c875eb9c-0254-102e-8469-a6af440562e8", query,
					null));
			auditParameter.setPatientID(patientID);
		}

		SOAPMessage queryResponse = this.consumerRequest.pharmacyQuery(query,
				this.endpoint, auditParameter, this.stl);

		return this.resultParser.parseDocument(queryResponse);
	}

	/**
	 * Same flow, with findMedicationList as the builder method and its own audit URN.
	 */
	public List<DocumentItem> findMedicationList(
			XdsAuditParameter auditParameter, String patientID,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange,
			DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons,
			CodeQueryParameter formatCodes, String institution)
			throws SException {
		CmpdDocumentEntryQuery deq = CmpdDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.findMedicationList(patientID, classCodes, typeCodes,
					practiceSettingCodes, creationDateTimeRange,
					serviceStartDateTimeRange, serviceStopDateTimeRange,
					healthcareFacilityTypeCodes, eventCodes,
					confidentialityCodes, authorPersons, formatCodes,
					institution);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(SExceptionInfo.UnexpectedError,
					"PharmacyConsumer", e);
		}

		if (auditParameter != null) {
			auditParameter.setParticipantObject(this.createParticipatObject(
					"urn:uuid:80ebbd83-53c1-4453-9860-349585962af6", query,
					null));
			auditParameter.setPatientID(patientID);
		}

		SOAPMessage queryResponse = this.consumerRequest.pharmacyQuery(query,
				this.endpoint, auditParameter, this.stl);

		return this.resultParser.parseDocument(queryResponse);
	}

	/**
	 * Builds the audit participant object from the given id and the serialized query text, with
	 * detail type QueryEncoding. A second detail holding the home community ID is added only when
	 * that ID is non-null and non-empty. Every find method here passes null, so none of them adds
	 * it.
	 */
	public static ParticipantObject createParticipatObject(String id,
			org.w3c.dom.Document query, String homeCommunityID) {

		ParticipantObject po = new ParticipantObject(id, null,
				getMetadata(query), null, null);
		po.setDetailType("QueryEncoding");
		// The detail value is the bytes of the encoding name itself, not the encoded query
		// content.
		po.setDetailValue("UTF-8".getBytes());

		// An empty string is treated as absent, the same as null.
		if (homeCommunityID != null && homeCommunityID.length() != 0) {
			po.setDetailType2("urn:ihe:iti:xca:2010:homeCommunityId");
			po.setDetailValue2(homeCommunityID.getBytes());
		}

		return po;
	}

	/**
	 * Serializes the query document for the audit record. The bytes are decoded as UTF-8, the
	 * serializer's encoding.
	 */
	private static String getMetadata(org.w3c.dom.Document metadata) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			new XmlSerializer().serialize(metadata, baos);
			return new String(baos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
