/*
 * Runs stored queries and document retrievals against one SOAP endpoint and turns the responses
 * into document, folder, submission-set and association objects. Each query method follows the
 * same path. A builder from XdsDocumentEntryQuery, XdsSubmissionSetQuery or XdsFolderQuery
 * produces a DOM Document. If an audit parameter is given, it receives a participant object that
 * holds the serialized query. XdsConsumerRequest then sends the query, and the shared ResultParser
 * converts the returned SOAPMessage. Custom slot arguments queued with addCustomQueryArgument go
 * to the next builder that accepts them and are cleared once that query is built, while short
 * overloads fill trailing optional arguments with null and delegate to the longest form.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.xds.audit.ParticipantObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.util.SoapMessagePrinter;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.ObjectRef;
import com.lanbelor.xds.query.PartialError;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.io.XdsConsumerRequest;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.CustomQueryArgument;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;
import com.lanbelor.xml.writer.XmlSerializer;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.MessagingException;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

/**
 * Keeps one endpoint, logger, parser and request sender for its whole lifetime. Between calls only
 * the queued custom slot list, the document size limit and the endpoint change. The slot list is
 * consumed by whichever slot-accepting query runs next on this instance, so interleaved calls on
 * one object share that list.
 */
public class XdsStoredQuery {
	
	/**
	 * Read when each request is sent, so replacing it through setSoapEndpoint affects later calls
	 * only.
	 */
	private SoapEndpoint endpoint = null;	// the endpoint for XDS request
	/**
	 * Every stored query send uses this. The three retrieve methods use the log passed to them
	 * instead.
	 */
	private STLSoap stl = null;		// the soap logger
	/**
	 * One parser serves every call on this instance. getPartialSuccessErrorList reads the parser's
	 * own state rather than a value returned by any single query.
	 */
	private ResultParser resultParser = null;
	/**
	 * Sends every request. Most queries go through storedQuery, the two multi-patient document
	 * queries through multiplePatientQuery, fetchDocumentsForPatient through fetchRequest, and
	 * downloads through the retrieve calls.
	 */
	private XdsConsumerRequest consumerRequest = null;
	/**
	 * Stays null until addCustomQueryArgument is first called. Each slot-accepting method sets it
	 * back to null right after its builder returns, so a queued set of slots applies to one query.
	 */
	private List<CustomQueryArgument> customSlots = null;
	/**
	 * Forwarded unchanged to the two document retrieve sends. It stays -1 until
	 * setDocumentSizeLimit is called, and the imaging retrieve does not pass it at all.
	 */
	private Long documentSizeLimit = new Long(-1);
	
	/**
	 * Creates its own parser and request sender, so parser state is never shared between two
	 * XdsStoredQuery objects.
	 */
	public XdsStoredQuery(SoapEndpoint endpoint, STLSoap stl){
		this.endpoint = endpoint;
		this.stl = stl;
		this.resultParser = new ResultParser();
		this.consumerRequest = new XdsConsumerRequest();
	}

	public void setSoapEndpoint(SoapEndpoint endpoint){
		this.endpoint = endpoint;
	}
	
	public SoapEndpoint getSoapEndpoint(){
		return this.endpoint;
	}
	
	/**
	 * Sends nothing; it only delegates to the shared parser, so it is meaningful after a query has
	 * been parsed.
	 */
	public List<PartialError> getPartialSuccessErrorList(){
		return this.resultParser.getPartialSuccessErrorList();
	}

	/**
	 * Appends rather than replaces, creating the list on first use. For example, adding ("a","1")
	 * and then ("a","2") queues two entries with the same slot name, and both are handed to the
	 * next builder that takes custom slots.
	 */
	public void addCustomQueryArgument(String slot, String value){
		if(this.customSlots == null){
			this.customSlots = new ArrayList<CustomQueryArgument>();
		}
		this.customSlots.add(new CustomQueryArgument(slot, value));
	}

	/**
	 * Accepts any Long, null included, and stores it without checks; it is only read when a
	 * document retrieve is sent.
	 */
	public void setDocumentSizeLimit(Long documentSizeLimit){
		this.documentSizeLimit = documentSizeLimit;
	}
	
	/**
	 * Convenience form: no auditing, and a new STLSoapSysOut instance is created as the log for
	 * each call.
	 */
	public DocumentResponse retrieveDocument(DocumentItem item)
	throws SException{
		return retrieveDocument(item, null, new STLSoapSysOut());
	}
	
	/**
	 * Retrieves one document and returns only the first extracted response. A null item returns
	 * null before anything is sent. If extraction yields an empty list, get(0) throws
	 * IndexOutOfBoundsException, which is not converted to SException.
	 */
	public DocumentResponse retrieveDocument(DocumentItem item, 
			XdsAuditParameter auditParameter, STLSoap log)
	throws SException{
		if(item == null){
			return null;
		}

		// The audit object names the document by its unique ID, with the repository unique ID as
		// first detail. That ID must be non-null here because getBytes is called on it, and
		// getBytes uses the platform default charset.
		if(auditParameter != null){
			ParticipantObject po = new ParticipantObject(	item.getUniqueID(),
															"Retrieve Documents",
															null,
															null,
															null);
			po.setDetailType("Repository Unique Id");
			po.setDetailValue(item.getRepositoryUniqueID().getBytes());
			// The second detail is set only for a non-null, non-empty home community ID. Otherwise
			// detail two stays unset.
			if(item.getHomeCommunityID() != null && item.getHomeCommunityID().length() != 0){
				po.setDetailType2("ihe:homeCommunityID");
				po.setDetailValue2(item.getHomeCommunityID().getBytes());
			}
			auditParameter.setParticipantObject(po);
		}

		// Sent with the caller's log rather than the instance logger, and with the current
		// documentSizeLimit.
		SOAPMessage retrieve_response =
			this.consumerRequest.retrieveDocument(	item, 
													this.endpoint, 
													this.documentSizeLimit, 
													auditParameter,
													log);
		try {
			// Any additional documents in the response are dropped, because only index 0 of the
			// extracted list is returned.
			return this.resultParser.extractDocuments(retrieve_response).get(0);
		} catch (SOAPException e) {
			// SOAP, I/O and MIME errors from extraction are each wrapped as UnexpectedError, with
			// the original exception kept as cause.
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (IOException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (MessagingException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
	}
	
	/**
	 * Sends one retrieve for the whole list and passes the response to SoapMessagePrinter under
	 * the label RetrieveResponse. Nothing is parsed or returned. Print failures go to standard
	 * error through printStackTrace and are not rethrown.
	 */
	public void retrieveDocuments(List<DocumentItem> item, 
								  XdsAuditParameter auditParameter,
								  STLSoap log)
	throws SException{
		SOAPMessage retrieve_response = this.consumerRequest.retrieveDocumentSets(	item, 
				this.endpoint, 
				this.documentSizeLimit, 
				auditParameter,
				log);
		try {
			SoapMessagePrinter.getInstance().printMessage(retrieve_response, "RetrieveResponse");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SOAPException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null or empty input returns null without sending. The document size limit is not passed on
	 * this path, and all requested sets go out in one request.
	 */
	public List<DocumentResponse> retrieveImagingDocument(	 DicomSet[] items
															,XdsAuditParameter auditParameter
															,STLSoap log)
	throws SException{
		if(items == null || items.length == 0){
			return null;
		}

		if(auditParameter != null){
			// Only items[0] supplies the study recorded in the audit, even when several sets are
			// requested.
			auditParameter.setParticipantObject(new ParticipantObject(	items[0].getStudy(),
																		"Retrieve Imaging Documents",
																		null,
																		null,
																		null));
		}
		
		SOAPMessage retrieve_response =
			this.consumerRequest.retrieveImagingDocument(	items, 
															this.endpoint, 
															auditParameter,
															log);
		try {
			// Returns the whole extracted list, whereas retrieveDocument keeps only its first
			// element.
			return this.resultParser.extractDocuments(retrieve_response);
		} catch (SOAPException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (IOException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (MessagingException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
	}
	
	/**
	 * Passes null for availability, metadata level and type, then goes through the same unparsed
	 * path as the longer overload.
	 */
	public List<DocumentItem> getDocumentsForPatient(	XdsAuditParameter auditParameter,
														PatientId patientID,
														CodeQueryParameter classCodes,
														CodeQueryParameter typeCodes,
														CodeQueryParameter practiceSettingCodes,
														DateTimeRange creationDateTimeRange,
														DateTimeRange serviceStartDateTimeRange,
														DateTimeRange serviceStopDateTimeRange,
														CodeQueryParameter healthcareFacilityTypeCodes,
														CodeQueryParameter eventCodes,
														CodeQueryParameter confidentialityCodes,
														String[] authorPersons,
														CodeQueryParameter formatCodes,
														String[] status)
	throws SException{
		
		return this.getDocumentsForPatient(	auditParameter, patientID, classCodes,
													typeCodes, practiceSettingCodes, 
													creationDateTimeRange,
													serviceStartDateTimeRange,
													serviceStopDateTimeRange,
													healthcareFacilityTypeCodes,
													eventCodes,
													confidentialityCodes,
													authorPersons,
													formatCodes,
													status,
													null,
													null,
													null);
		
	}
	
	/**
	 * Parses the raw response of getDocumentsForPatientUnparsed into document items.
	 */
	public List<DocumentItem> getDocumentsForPatient(	XdsAuditParameter auditParameter,
														PatientId patientID,
														CodeQueryParameter classCodes,
														CodeQueryParameter typeCodes,
														CodeQueryParameter practiceSettingCodes,
														DateTimeRange creationDateTimeRange,
														DateTimeRange serviceStartDateTimeRange,
														DateTimeRange serviceStopDateTimeRange,
														CodeQueryParameter healthcareFacilityTypeCodes,
														CodeQueryParameter eventCodes,
														CodeQueryParameter confidentialityCodes,
														String[] authorPersons,
														CodeQueryParameter formatCodes,
														String[] status,
														String[] availability,
														String metadata_level,
														String[] type)
	throws SException{
		
		return this.resultParser.parseDocument(this.getDocumentsForPatientUnparsed(		
																	auditParameter, patientID, classCodes,
																	typeCodes, practiceSettingCodes, 
																	creationDateTimeRange,
																	serviceStartDateTimeRange,
																	serviceStopDateTimeRange,
																	healthcareFacilityTypeCodes,
																	eventCodes,
																	confidentialityCodes,
																	authorPersons,
																	formatCodes,
																	status,
																	availability,
																	metadata_level,
																	type));
		
	}
	
	/**
	 * Paging variant. startIndex and maxResults pass to the builder as strings, unchanged, and
	 * parseAll turns the response into a PatientContent instead of a plain list.
	 */
	public PatientContent getDocumentsForPatientWithPaging(	
									XdsAuditParameter auditParameter,
									PatientId patientID,
									CodeQueryParameter classCodes,
									CodeQueryParameter typeCodes,
									CodeQueryParameter practiceSettingCodes,
									DateTimeRange creationDateTimeRange,
									DateTimeRange serviceStartDateTimeRange,
									DateTimeRange serviceStopDateTimeRange,
									CodeQueryParameter healthcareFacilityTypeCodes,
									CodeQueryParameter eventCodes,
									CodeQueryParameter confidentialityCodes,
									String[] authorPersons,
									CodeQueryParameter formatCodes,
									String[] status,
									String[] availability,
									String metadata_level,
									String[] type,
									String startIndex,
									String maxResults)
	throws SException{
		
		return this.resultParser.parseAll(this.getDocumentsForPatientWithPagingUnparsed(		
																	auditParameter, patientID, classCodes,
																	typeCodes, practiceSettingCodes, 
																	creationDateTimeRange,
																	serviceStartDateTimeRange,
																	serviceStopDateTimeRange,
																	healthcareFacilityTypeCodes,
																	eventCodes,
																	confidentialityCodes,
																	authorPersons,
																	formatCodes,
																	status,
																	availability,
																	metadata_level,
																	type,
																	startIndex,
																	maxResults));
		
	}
	
	/**
	 * Returns the raw SOAP response so callers can parse it themselves. The typed
	 * getDocumentsForPatient overloads are built on it.
	 */
	public SOAPMessage getDocumentsForPatientUnparsed(	XdsAuditParameter auditParameter,
														PatientId patientID,
														CodeQueryParameter classCodes,
														CodeQueryParameter typeCodes,
														CodeQueryParameter practiceSettingCodes,
														DateTimeRange creationDateTimeRange,
														DateTimeRange serviceStartDateTimeRange,
														DateTimeRange serviceStopDateTimeRange,
														CodeQueryParameter healthcareFacilityTypeCodes,
														CodeQueryParameter eventCodes,
														CodeQueryParameter confidentialityCodes,
														String[] authorPersons,
														CodeQueryParameter formatCodes,
														String[] status,
														String[] availability,
														String metadata_level,
														String[] type)
	throws SException{
		
		// Queued custom slots are handed to the builder first. They are cleared only after
		// findDocuments returns, so if building throws, the slots stay queued for the next call.
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.findDocuments(	patientID,
										classCodes, typeCodes,
										practiceSettingCodes,
										creationDateTimeRange,
										serviceStartDateTimeRange,
										serviceStopDateTimeRange,
										healthcareFacilityTypeCodes,
										eventCodes,
										confidentialityCodes,
										authorPersons,
										formatCodes,
										status,
										availability,
										metadata_level,
										type);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		// The audit records the serialized query under a fixed URN and the first value of
		// patientID. With auditing on, patientID must be non-null and hold at least one argument
		// value.
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", 
															query, null));
			auditParameter.setPatientID(patientID.getArgumentValues()[0]);
		}
		
		// Uses the instance logger. The response is returned without inspection, so SOAP faults
		// reach the caller as a message.
		return this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
	}
	
	/**
	 * Same steps as getDocumentsForPatientUnparsed, but built with findDocumentsWithPaging. The
	 * audit URN and the patient ID taken for the audit are identical.
	 */
	public SOAPMessage getDocumentsForPatientWithPagingUnparsed(	XdsAuditParameter auditParameter,
																	PatientId patientID,
																	CodeQueryParameter classCodes,
																	CodeQueryParameter typeCodes,
																	CodeQueryParameter practiceSettingCodes,
																	DateTimeRange creationDateTimeRange,
																	DateTimeRange serviceStartDateTimeRange,
																	DateTimeRange serviceStopDateTimeRange,
																	CodeQueryParameter healthcareFacilityTypeCodes,
																	CodeQueryParameter eventCodes,
																	CodeQueryParameter confidentialityCodes,
																	String[] authorPersons,
																	CodeQueryParameter formatCodes,
																	String[] status,
																	String[] availability,
																	String metadata_level,
																	String[] type,
																	String startIndex,
																	String maxResults)
	throws SException{
		
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.findDocumentsWithPaging(	patientID,
													classCodes, typeCodes,
													practiceSettingCodes,
													creationDateTimeRange,
													serviceStartDateTimeRange,
													serviceStopDateTimeRange,
													healthcareFacilityTypeCodes,
													eventCodes,
													confidentialityCodes,
													authorPersons,
													formatCodes,
													status,
													availability,
													metadata_level,
													type,
													startIndex,
													maxResults);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", 
															query, null));
			// Again only the first patient argument value is audited.
			auditParameter.setPatientID(patientID.getArgumentValues()[0]);
		}
		
		return this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
	}
	
	
	/**
	 * Takes the patient ID as a plain string together with a reference ID list, and parses the raw
	 * result of findDocumentsByReferenceIdUnparsed into document items.
	 */
	public List<DocumentItem> findDocumentsByReferenceId(	
							XdsAuditParameter auditParameter,
							String patientID,
							StoredQueryArgument referenceIdList,
							CodeQueryParameter classCodes,
							CodeQueryParameter typeCodes,
							CodeQueryParameter practiceSettingCodes,
							DateTimeRange creationDateTimeRange,
							DateTimeRange serviceStartDateTimeRange,
							DateTimeRange serviceStopDateTimeRange,
							CodeQueryParameter healthcareFacilityTypeCodes,
							CodeQueryParameter eventCodes,
							CodeQueryParameter confidentialityCodes,
							String[] authorPersons,
							CodeQueryParameter formatCodes,
							String[] status,
							String[] availability,
							String metadataLevel,
							String[] type
	) throws SException{

		return this.resultParser.parseDocument(findDocumentsByReferenceIdUnparsed(	
				auditParameter, patientID, referenceIdList, classCodes, typeCodes,
				practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange,
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes,
				confidentialityCodes, authorPersons, formatCodes, status, availability,
				metadataLevel, type));
		
	}
	
	/**
	 * Unlike the per-patient document queries, this one records its URN as the audit's stored
	 * query ID and sets no patient ID on the audit.
	 */
	public SOAPMessage findDocumentsByReferenceIdUnparsed(	
					XdsAuditParameter auditParameter,
					String patientID,
					StoredQueryArgument referenceIdList,
					CodeQueryParameter classCodes,
					CodeQueryParameter typeCodes,
					CodeQueryParameter practiceSettingCodes,
					DateTimeRange creationDateTimeRange,
					DateTimeRange serviceStartDateTimeRange,
					DateTimeRange serviceStopDateTimeRange,
					CodeQueryParameter healthcareFacilityTypeCodes,
					CodeQueryParameter eventCodes,
					CodeQueryParameter confidentialityCodes,
					String[] authorPersons,
					CodeQueryParameter formatCodes,
					String[] status,
					String[] availability,
					String metadataLevel,
					String[] type
	) throws SException{

		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			// Passes patientID and referenceIdList through unchanged, so any validation of them is
			// left to the builder.
			query = deq.findDocumentsByReferenceId(	
					patientID, referenceIdList, classCodes, typeCodes,
					practiceSettingCodes, creationDateTimeRange, 
					serviceStartDateTimeRange, serviceStopDateTimeRange,
					healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, 
					authorPersons, formatCodes, status, availability, metadataLevel, 
					type);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492", 
															query, null));
			auditParameter.setStoredQueryID("urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492");
		}
		
		return this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
	}

	
	/**
	 * Queries several patients at once and sends through multiplePatientQuery instead of
	 * storedQuery. The audit stores the URN as stored query ID rather than a patient ID, since
	 * there is no single patient to name.
	 */
	public List<DocumentItem> getDocumentsForMultiplePatients(
			XdsAuditParameter auditParameter,
			String[] patientIDs,
			StoredQueryArgument referenceIdList,
			CodeQueryParameter classCodes,
			CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange,
			DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes,
			String[] authorPersons,
			CodeQueryParameter formatCodes,
			String[] status,
			String[] availability,
			String metadataLevel,
			String[] type
	) throws SException{

		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			// The whole patientIDs array goes to the builder. This method does not check it for
			// null or emptiness.
			query = deq.findDocumentsForMultiplePatients(	
					patientIDs, referenceIdList, classCodes, typeCodes, 
					practiceSettingCodes, creationDateTimeRange,
					serviceStartDateTimeRange, serviceStopDateTimeRange, 
					healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,
					authorPersons, formatCodes, status, availability, 
					metadataLevel, type
			);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	
							"urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f", 
							query, null));
			auditParameter.setStoredQueryID(
					"urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f");
		}
		
		// The two multi-patient document queries are the only ones sent through
		// multiplePatientQuery.
		SOAPMessage docs = this.consumerRequest.multiplePatientQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseDocument(docs);
		
	}

	/**
	 * Paging form of the multi-patient query. The literal "LeafClass" is passed as the first
	 * builder argument, ahead of the patient IDs, and the response is parsed with parseAll into
	 * PatientContent.
	 */
	public PatientContent getDocumentsForMultiplePatientsWithPaging(
			XdsAuditParameter auditParameter,
			String[] patientIDs,
			StoredQueryArgument referenceIdList,
			CodeQueryParameter classCodes,
			CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange,
			DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes,
			String[] authorPersons,
			CodeQueryParameter formatCodes,
			String[] status,
			String[] availability,
			String metadataLevel,
			String[] type,
			String startIndex,
			String maxResults
	) throws SException{

		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			// metadataLevel is still passed separately, after type, in addition to the leading
			// literal.
			query = deq.findDocumentsForMultiplePatientsWithPaging(	
					"LeafClass", 
					patientIDs, referenceIdList, classCodes, typeCodes, 
					practiceSettingCodes, creationDateTimeRange,
					serviceStartDateTimeRange, serviceStopDateTimeRange, 
					healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,
					authorPersons, formatCodes, status, availability, 
					metadataLevel, type, startIndex, maxResults
			);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	
							"urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f", 
							query, null));
			auditParameter.setStoredQueryID(
					"urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f");
		}
		
		SOAPMessage docs = this.consumerRequest.multiplePatientQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseAll(docs);
		
	}
	
	/**
	 * Searches documents by study instance UID, accession number, referring physician, study ID
	 * and event codes. It shares its audit URN with the per-patient document queries and records
	 * the string patient ID directly.
	 */
	public List<DocumentItem> getDicomDocumentsForPatient(	
										XdsAuditParameter auditParameter,
										String patientID,
										CodeQueryParameter eventCodes,
										String studyInstanceUID,
										String accessionNumber,
										String referringPhysician,
										String studyId,
										String[] status,
										String[] availability,
										String metadata_level,
										String[] type)
	throws SException{
		
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			// The builder receives the string patient ID, unlike findDocuments, which takes a
			// PatientId.
			query = deq.findDicomDocuments(patientID, eventCodes,
						studyInstanceUID, accessionNumber, referringPhysician,
						studyId, status, availability, metadata_level, type);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", 
															query, null));
			auditParameter.setPatientID(patientID);
		}
		
		SOAPMessage docs = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseDocument(docs);
		
	}
	
	/**
	 * Builds a fetch query that includes the home community ID and sends it through fetchRequest,
	 * the only caller of that sender. The response is parsed into documents together with their
	 * relations.
	 */
	public PatientContent fetchDocumentsForPatient(	XdsAuditParameter auditParameter,
													String patientID,
													CodeQueryParameter classCodes,
													CodeQueryParameter typeCodes,
													CodeQueryParameter practiceSettingCodes,
													DateTimeRange creationDateTimeRange,
													DateTimeRange serviceStartDateTimeRange,
													DateTimeRange serviceStopDateTimeRange,
													CodeQueryParameter healthcareFacilityTypeCodes,
													CodeQueryParameter eventCodes,
													CodeQueryParameter confidentialityCodes,
													String[] authorPersons,
													CodeQueryParameter formatCodes,
													String[] status,
													String home_community_id)
	throws SException{
		
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.fetchDocument(
					patientID, classCodes, typeCodes, 
					practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, 
					serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes,
					confidentialityCodes, authorPersons, formatCodes, status, home_community_id);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:f2072993-9478-41df-a603-8f016706efe8", 
															query, home_community_id));
			auditParameter.setPatientID(patientID);
		}
		
		SOAPMessage docs = this.consumerRequest.fetchRequest(query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseDocumentsAndRelation(docs);
		
	}
	
	/**
	 * Fills availability, metadata level and type with null.
	 */
	public PatientContent getDocumentsAndRelationForPatient(	
											XdsAuditParameter auditParameter,
											PatientId patientID,
											CodeQueryParameter classCodes,
											CodeQueryParameter typeCodes,
											CodeQueryParameter practiceSettingCodes,
											DateTimeRange creationDateTimeRange,
											DateTimeRange serviceStartDateTimeRange,
											DateTimeRange serviceStopDateTimeRange,
											CodeQueryParameter healthcareFacilityTypeCodes,
											CodeQueryParameter eventCodes,
											CodeQueryParameter confidentialityCodes,
											String[] authorPersons,
											CodeQueryParameter formatCodes,
											String[] status
	)
	throws SException{

		return this.getDocumentsAndRelationForPatient(
				auditParameter, patientID, classCodes, 
				typeCodes, practiceSettingCodes, 
				creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, 
				eventCodes, confidentialityCodes, authorPersons, 
				formatCodes, status, null, null, null);
	}
		
	/**
	 * Builds exactly the findDocuments query of getDocumentsForPatientUnparsed. Parsing with
	 * parseDocumentsAndRelation returns a PatientContent that carries relations instead of a bare
	 * document list.
	 */
	public PatientContent getDocumentsAndRelationForPatient(	
											XdsAuditParameter auditParameter,
											PatientId patientID,
											CodeQueryParameter classCodes,
											CodeQueryParameter typeCodes,
											CodeQueryParameter practiceSettingCodes,
											DateTimeRange creationDateTimeRange,
											DateTimeRange serviceStartDateTimeRange,
											DateTimeRange serviceStopDateTimeRange,
											CodeQueryParameter healthcareFacilityTypeCodes,
											CodeQueryParameter eventCodes,
											CodeQueryParameter confidentialityCodes,
											String[] authorPersons,
											CodeQueryParameter formatCodes,
											String[] status,
											String[] availability,
											String metadata_level,
											String[] type
	)
	throws SException{
		
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.findDocuments(	patientID,
										classCodes, typeCodes,
										practiceSettingCodes,
										creationDateTimeRange,
										serviceStartDateTimeRange,
										serviceStopDateTimeRange,
										healthcareFacilityTypeCodes,
										eventCodes,
										confidentialityCodes,
										authorPersons,
										formatCodes,
										status,
										availability,
										metadata_level,
										type);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", 
															query, null));
			auditParameter.setPatientID(patientID.getArgumentValues()[0]);
		}
		
		SOAPMessage docs = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseDocumentsAndRelation(docs);
		
	}
	
	/**
	 * PatientId form that passes null for availability, metadata level and type.
	 */
	public List<DocumentItem> getDocumentUUIDsForPatient(	
										XdsAuditParameter auditParameter,
										PatientId patientID,
										CodeQueryParameter classCodes,
										CodeQueryParameter typeCodes,
										CodeQueryParameter practiceSettingCodes,
										DateTimeRange creationDateTimeRange,
										DateTimeRange serviceStartDateTimeRange,
										DateTimeRange serviceStopDateTimeRange,
										CodeQueryParameter healthcareFacilityTypeCodes,
										CodeQueryParameter eventCodes,
										CodeQueryParameter confidentialityCodes,
										String[] authorPersons,
										CodeQueryParameter formatCodes,
										String[] status)
	throws SException{
		
		return this.getDocumentUUIDsForPatient(	
				auditParameter, patientID, classCodes, 
				typeCodes, practiceSettingCodes, 
				creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, 
				eventCodes, confidentialityCodes, authorPersons, 
				formatCodes, status, null, null, null);
		
	}
	
	/**
	 * List form of the same delegation. Java picks between the PatientId and List overloads by the
	 * static type of patientID.
	 */
	public List<DocumentItem> getDocumentUUIDsForPatient(	
										XdsAuditParameter auditParameter,
										List<String> patientID,
										CodeQueryParameter classCodes,
										CodeQueryParameter typeCodes,
										CodeQueryParameter practiceSettingCodes,
										DateTimeRange creationDateTimeRange,
										DateTimeRange serviceStartDateTimeRange,
										DateTimeRange serviceStopDateTimeRange,
										CodeQueryParameter healthcareFacilityTypeCodes,
										CodeQueryParameter eventCodes,
										CodeQueryParameter confidentialityCodes,
										String[] authorPersons,
										CodeQueryParameter formatCodes,
										String[] status)
	throws SException{
		
		return this.getDocumentUUIDsForPatient(	
				auditParameter, patientID, classCodes, 
				typeCodes, practiceSettingCodes, 
				creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, 
				eventCodes, confidentialityCodes, authorPersons, 
				formatCodes, status, null, null, null);
	}
	
	/**
	 * Builds an ID-only query and turns each returned object reference into a DocumentItem stub.
	 * Each stub holds just the UUID and home community; no other metadata is filled here.
	 */
	public List<DocumentItem> getDocumentUUIDsForPatient(	
										XdsAuditParameter auditParameter,
										PatientId patientID,
										CodeQueryParameter classCodes,
										CodeQueryParameter typeCodes,
										CodeQueryParameter practiceSettingCodes,
										DateTimeRange creationDateTimeRange,
										DateTimeRange serviceStartDateTimeRange,
										DateTimeRange serviceStopDateTimeRange,
										CodeQueryParameter healthcareFacilityTypeCodes,
										CodeQueryParameter eventCodes,
										CodeQueryParameter confidentialityCodes,
										String[] authorPersons,
										CodeQueryParameter formatCodes,
										String[] status,
										String[] availability,
										String metadata_level,
										String[] type
	)
	throws SException{
		
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			// findDocumentUUIDs is called with a PatientId here and with a List<String> in the
			// next overload, so the builder offers both forms.
			query = deq.findDocumentUUIDs(	patientID,
										classCodes, typeCodes,
										practiceSettingCodes,
										creationDateTimeRange,
										serviceStartDateTimeRange,
										serviceStopDateTimeRange,
										healthcareFacilityTypeCodes,
										eventCodes,
										confidentialityCodes,
										authorPersons,
										formatCodes,
										status,
										availability,
										metadata_level,
										type);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", 
															query, null));
			auditParameter.setPatientID(patientID.getArgumentValues()[0]);
		}
		
		SOAPMessage docs = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		// The order of the result follows parseUUIDs. For example, references (u1, h1) and (u2,
		// null) yield two items in that order, the second with a null home community.
		List<ObjectRef> refList = this.resultParser.parseUUIDs(docs);
		List<DocumentItem> documentItems = new ArrayList<DocumentItem>();
		for(ObjectRef ref: refList){
			DocumentItem di = new DocumentItem(ref.getUUID());
			di.setHomeCommunityID(ref.getHome());
			documentItems.add(di);
		}
		return documentItems;
		
	}
	
	/**
	 * Identical to the PatientId overload except for the audit. It takes patientID.get(0), so an
	 * empty list with auditing on throws IndexOutOfBoundsException.
	 */
	public List<DocumentItem> getDocumentUUIDsForPatient(	
										XdsAuditParameter auditParameter,
										List<String> patientID,
										CodeQueryParameter classCodes,
										CodeQueryParameter typeCodes,
										CodeQueryParameter practiceSettingCodes,
										DateTimeRange creationDateTimeRange,
										DateTimeRange serviceStartDateTimeRange,
										DateTimeRange serviceStopDateTimeRange,
										CodeQueryParameter healthcareFacilityTypeCodes,
										CodeQueryParameter eventCodes,
										CodeQueryParameter confidentialityCodes,
										String[] authorPersons,
										CodeQueryParameter formatCodes,
										String[] status,
										String[] availability,
										String metadata_level,
										String[] type
	)
	throws SException{
		
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.findDocumentUUIDs(	patientID,
										classCodes, typeCodes,
										practiceSettingCodes,
										creationDateTimeRange,
										serviceStartDateTimeRange,
										serviceStopDateTimeRange,
										healthcareFacilityTypeCodes,
										eventCodes,
										confidentialityCodes,
										authorPersons,
										formatCodes,
										status,
										availability,
										metadata_level,
										type);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", 
															query, null));
			auditParameter.setPatientID(patientID.get(0));
		}
		
		SOAPMessage docs = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		List<ObjectRef> refList = this.resultParser.parseUUIDs(docs);
		List<DocumentItem> documentItems = new ArrayList<DocumentItem>();
		for(ObjectRef ref: refList){
			DocumentItem di = new DocumentItem(ref.getUUID());
			di.setHomeCommunityID(ref.getHome());
			documentItems.add(di);
		}
		return documentItems;
		
	}
	
	/**
	 * Passes null for association status, metadata level and type. In the longer form
	 * associationStatus sits between folderStatus and formatCode, and null fills that slot here.
	 */
	public PatientContent getAllForPatient(	XdsAuditParameter auditParameter,
											String patientID,
											String[] documentStatus,
											String[] submissionStatus,
											String[] folderStatus,
											CodeQueryParameter formatCode,
											CodeQueryParameter confidentialityCode,
											boolean includeHistory)
	throws SException{
		return this.getAllForPatient(	auditParameter, patientID, documentStatus,
									submissionStatus, folderStatus, null,
									formatCode, confidentialityCode, null, null, includeHistory);
	}
	
	/**
	 * Parses with parseAll and the includeHistory flag. A null result is returned as null.
	 * Otherwise the input patient ID is stamped onto the content, since the parser only sees the
	 * SOAP message.
	 */
	public PatientContent getAllForPatient(	XdsAuditParameter auditParameter,
											String patientID,
											String[] documentStatus,
											String[] submissionStatus,
											String[] folderStatus,
											String[] associationStatus,
											CodeQueryParameter formatCode,
											CodeQueryParameter confidentialityCode,
											String metadata_level,
											String[] type,
											boolean includeHistory)
		throws SException{
		// The raw request goes through getAllForPatientSoap, whose ten-argument form adds a null
		// final argument.
		SOAPMessage all = this.getAllForPatientSoap(	
				auditParameter, patientID, documentStatus, submissionStatus, 
				folderStatus, associationStatus, formatCode, confidentialityCode,
				metadata_level, type);
		PatientContent pd = this.resultParser.parseAll(all, includeHistory);
		if(pd == null)
			return null;
		pd.setPatientID(patientID);
		return pd;
	}
	
	/**
	 * Delegates with null for elgaDocSetID.
	 */
	public SOAPMessage getAllForPatientSoap(	XdsAuditParameter auditParameter,
												String patientID,
												String[] documentStatus,
												String[] submissionStatus,
												String[] folderStatus,
												String[] associationStatus,
												CodeQueryParameter formatCode,
												CodeQueryParameter confidentialityCode,
												String metadata_level,
												String[] type)
		throws SException{
		return this.getAllForPatientSoap(auditParameter, patientID, 
				documentStatus, submissionStatus, folderStatus, 
				associationStatus, formatCode, confidentialityCode, 
				metadata_level, type, null);
	}
	
	/**
	 * Builds the query through getAll from the patient ID, the three status filters, association
	 * status, both code filters, metadata level, type and elgaDocSetID. It audits with the patient
	 * ID and returns the unparsed response.
	 */
	public SOAPMessage getAllForPatientSoap(	XdsAuditParameter auditParameter,
												String patientID,
												String[] documentStatus,
												String[] submissionStatus,
												String[] folderStatus,
												String[] associationStatus,
												CodeQueryParameter formatCode,
												CodeQueryParameter confidentialityCode,
												String metadata_level,
												String[] type,
												String elgaDocSetID)
		throws SException{
		
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.getAll(	patientID, documentStatus, submissionStatus, 
									folderStatus, associationStatus, formatCode, 
									confidentialityCode, metadata_level, type,
									elgaDocSetID);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
				XdsStoredQuery.createParticipatObject(	"urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3", 
														query, null));
			auditParameter.setPatientID(patientID);
		}
		
		return this.consumerRequest.storedQuery(query, 
					this.endpoint, auditParameter, this.stl);	
	}
	
	/**
	 * Looks documents up by UUID or unique ID arrays. Logical IDs and metadata level default to
	 * null.
	 */
	public List<DocumentItem> getDocuments(	
							XdsAuditParameter auditParameter,
							String[] uuid,
							String[] uniqueID,
							String home_community_id)
		throws SException{
		
		return this.getDocuments(auditParameter, uuid, uniqueID, null,
								 null, home_community_id);
		
	}
	
	/**
	 * Parses the raw response of getDocumentsUnparsed into document items.
	 */
	public List<DocumentItem> getDocuments(	
							XdsAuditParameter auditParameter,
							String[] uuid,
							String[] uniqueID,
							String[] logicalID,
							String metadata_level,
							String home_community_id)
		throws SException{
		
		return this.resultParser.parseDocument(
					this.getDocumentsUnparsed(	auditParameter, uuid, uniqueID, logicalID, 
								   				metadata_level, home_community_id));
		
	}

	/**
	 * Raw-response form with null logical IDs and metadata level.
	 */
	public SOAPMessage getDocumentsUnparsed(	
							XdsAuditParameter auditParameter,
							String[] uuid,
							String[] uniqueID,
							String home_community_id)
	throws SException{
		return getDocumentsUnparsed(	auditParameter, uuid, uniqueID, null, null,
										home_community_id);
	}

	/**
	 * The query is keyed by document identifiers, so the audit carries the home community but no
	 * patient ID.
	 */
	public SOAPMessage getDocumentsUnparsed(	
							XdsAuditParameter auditParameter,
							String[] uuid,
							String[] uniqueID,
							String[] logicalID,
							String metadata_level,
							String home_community_id)
		throws SException{
		
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.getDocuments(	uuid, uniqueID, logicalID,
										metadata_level, home_community_id);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", 
															query, home_community_id));
		}
		
		return this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
	}
	
	/**
	 * Collects each submission set's UUID in input order, then queries associations under the home
	 * community of the first element only. An empty array throws ArrayIndexOutOfBoundsException at
	 * index 0 after the loop, and a null array throws NullPointerException.
	 */
	public List<AssociationItem> getAssociations(	
								XdsAuditParameter auditParameter,
								SubmissionSetItem[] submissionset_item)
	throws SException{
		String[] uuid = new String[submissionset_item.length];
		for(int i=0; i<submissionset_item.length; i++){
			uuid[i] = submissionset_item[i].getUUID();
		}
		return getAssociations(	auditParameter, uuid, null, null,
								submissionset_item[0].getHomeCommunityID());
	}
	
	/**
	 * Document variant of the same UUID collection. Mixed home communities are not split; the
	 * first item's value is used for the whole query.
	 */
	public List<AssociationItem> getAssociations(	
								XdsAuditParameter auditParameter,
								DocumentItem[] document_item)
	throws SException{
		String[] uuid = new String[document_item.length];
		for(int i=0; i<document_item.length; i++){
			uuid[i] = document_item[i].getUUID();
		}
		return getAssociations(	auditParameter, uuid, null, null,
								document_item[0].getHomeCommunityID());
	}
	
	/**
	 * Folder variant. For example, folders f1 and f2 with home communities h1 and h2 produce one
	 * query for [f1, f2] under h1.
	 */
	public List<AssociationItem> getAssociations(	
								XdsAuditParameter auditParameter,
								FolderItem[] folder_item)
	throws SException{
		String[] uuid = new String[folder_item.length];
		for(int i=0; i<folder_item.length; i++){
			uuid[i] = folder_item[i].getUUID();
		}
		return getAssociations(	auditParameter, uuid, null, null,
								folder_item[0].getHomeCommunityID());
	}
	
	/**
	 * Plain UUID form with null association status and metadata level.
	 */
	public List<AssociationItem> getAssociations(	
								XdsAuditParameter auditParameter,
								String[] uuid,
								String home_community_id)
	throws SException{
		return getAssociations(	auditParameter, uuid, null, null,
								home_community_id);
	}
	
	/**
	 * Builds the association query and audits it with the home community.
	 * parseDocumentRelationShip turns the response into association items.
	 */
	public List<AssociationItem> getAssociations(	
								XdsAuditParameter auditParameter,
								String[] uuid,
								String[] associationStatus,
								String metadata_level,
								String home_community_id)
	throws SException{
		
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.getAssociations(uuid, associationStatus,
										metadata_level, home_community_id);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155", 
															query, home_community_id));
		}
		
		SOAPMessage docs = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseDocumentRelationShip(docs);
		
	}	
	
	/**
	 * Passes null association status and metadata level.
	 */
	public List<DocumentItem> getDocumentsAndAssociations(	
								XdsAuditParameter auditParameter,
								String[] uuid,
								String[] uniqueID,
								String home_community_id)
	throws SException{
		
		return getDocumentsAndAssociations(	auditParameter, uuid, uniqueID, null, null,
											home_community_id);
	}
	
	/**
	 * The builder asks for documents and their associations, but parseDocument parses the
	 * response, so the result is typed as document items.
	 */
	public List<DocumentItem> getDocumentsAndAssociations(	
								XdsAuditParameter auditParameter,
								String[] uuid,
								String[] uniqueID,
								String[] associationStatus,
								String metadata_level,
								String home_community_id)
	throws SException{
		
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.getDocumentsAndAssociations(uuid, uniqueID, associationStatus,
										metadata_level, home_community_id);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a", 
															query, home_community_id));
		}
		
		SOAPMessage docs = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseDocument(docs);
		
	}	
	
	/**
	 * Passes null association status and metadata level.
	 */
	public List<FolderItem> getFoldersForDocument(	XdsAuditParameter auditParameter,
													String uuid,
													String uniqueID,
													String home_community_id)
	throws SException{
		return getFoldersForDocument( auditParameter, uuid, uniqueID, null, null,
										home_community_id);
	}
	
	/**
	 * Takes a single UUID and unique ID as strings rather than arrays, builds the query, and
	 * parses the folders with parseFolder.
	 */
	public List<FolderItem> getFoldersForDocument(	XdsAuditParameter auditParameter,
													String uuid,
													String uniqueID,
													String[] associationStatus,
													String metadata_level,
													String home_community_id)
	throws SException{
		
		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.getFoldersForDocument(uuid, uniqueID, associationStatus,
										metadata_level, home_community_id);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(XdsStoredQuery.createParticipatObject(
					"urn:uuid:10cae35a-c7f9-4cf5-b61e-fc3278ffb578", query, home_community_id));
		}
		
		SOAPMessage folder = this.consumerRequest.storedQuery(	query, 
				this.endpoint, auditParameter, this.stl);
		
		return this.resultParser.parseFolder(folder);
	}
	
	/**
	 * Passes null association status, metadata level and type.
	 */
	public List<DocumentItem> getRelatedDocuments(	XdsAuditParameter auditParameter,
													String uuid,
													String uniqueID,
													String[] associations,
													String home_community_id)
	throws SException{
		
		return this.getRelatedDocuments(auditParameter, uuid, uniqueID, associations, null, null, null, home_community_id);
	}
	
	/**
	 * associations and associationStatus go to the builder unchanged, next to the document's UUID
	 * or unique ID. The response is parsed into document items.
	 */
	public List<DocumentItem> getRelatedDocuments(	XdsAuditParameter auditParameter,
													String uuid,
													String uniqueID,
													String[] associations,
													String[] associationStatus,
													String metadata_level,
													String[] type,
													String home_community_id)
	throws SException{

		XdsDocumentEntryQuery deq = XdsDocumentEntryQuery.getInstance();
		deq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = deq.getRelatedDocuments(	uuid, uniqueID, associations,
												associationStatus, metadata_level, 
												type, home_community_id);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(XdsStoredQuery.createParticipatObject(
				"urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6", query, home_community_id));
		}
		
		SOAPMessage document = this.consumerRequest.storedQuery(query, 
					this.endpoint, auditParameter, this.stl);
		
		return this.resultParser.parseDocument(document);
		
	}
		
	// submission set
	public List<SubmissionSetItem> getSubmissionSetsForPatient(	XdsAuditParameter auditParameter,
								String patientID,
								String[] sourceIDs,
								DateTimeRange submissionDateTimeRange,
								String authorPerson,
								CodeQueryParameter contentTypeCodes,
								String[] status)
	throws SException{
		
		// This builder is not given the queued custom slots, and the slots are not cleared. They
		// stay queued until a query that takes them runs.
		XdsSubmissionSetQuery ssq = XdsSubmissionSetQuery.getInstance();
		Document query;
		try {
			query = ssq.findSubmissionSets(	patientID, sourceIDs, submissionDateTimeRange,
										authorPerson, contentTypeCodes, status);
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		// All four submission-set finder methods share this audit URN. Each records the patient ID
		// as well.
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9", 
															query, null));
			auditParameter.setPatientID(patientID);
		}
		
		SOAPMessage subs = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseSubmissionSet(subs);
	}
	
	/**
	 * Paging variant. Unlike the non-paging finder, it passes and then clears the custom slots.
	 * parseAllSubmissionSets turns the response into a PatientContent.
	 */
	public PatientContent getSubmissionSetsForPatientWithPaging(	
			XdsAuditParameter auditParameter,
			String patientID,
			String[] sourceIDs,
			DateTimeRange submissionDateTimeRange,
			String authorPerson,
			CodeQueryParameter contentTypeCodes,
			String[] status,
			String startIndex,
			String maxResults)
	throws SException{
		
		XdsSubmissionSetQuery ssq = XdsSubmissionSetQuery.getInstance();
		ssq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = ssq.findSubmissionSetsWithPaging(	
					patientID, 
					sourceIDs, 
					submissionDateTimeRange,
					authorPerson, 
					contentTypeCodes, 
					status, 
					startIndex, 
					maxResults);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9", 
															query, null));
			auditParameter.setPatientID(patientID);
		}
		
		SOAPMessage subs = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseAllSubmissionSets(subs);
	}
	
	/**
	 * Multi-patient paging variant. It also consumes the custom slots, and uses the same
	 * single-patient URN without setting a stored query ID.
	 */
	public PatientContent getSubmissionSetsForMultiplePatientsWithPaging(	
			XdsAuditParameter auditParameter,
			String[] patientID,
			String[] sourceIDs,
			DateTimeRange submissionDateTimeRange,
			String authorPerson,
			CodeQueryParameter contentTypeCodes,
			String[] status,
			String startIndex,
			String maxResults)
	throws SException{
		
		XdsSubmissionSetQuery ssq = XdsSubmissionSetQuery.getInstance();
		ssq.setCustomQueryArgument(this.customSlots);
		Document query;
		try {
			query = ssq.findSubmissionSetsForMultiplePatientsWithPaging(	
					patientID, 
					sourceIDs, 
					submissionDateTimeRange,
					authorPerson, 
					contentTypeCodes, 
					status, 
					startIndex, 
					maxResults);
			this.customSlots = null;
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9", 
															query, null));
			// The audit patient ID is the whole array rendered by Arrays.toString. For example,
			// {"p1","p2"} becomes "[p1, p2]", and a null array becomes "null".
			auditParameter.setPatientID(Arrays.toString(patientID));
		}
		
		SOAPMessage subs = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseAllSubmissionSets(subs);
	}
	
	/**
	 * ID-only submission-set search that does not pass custom slots. Each returned reference
	 * becomes a SubmissionSetItem holding only the UUID and home community.
	 */
	public List<SubmissionSetItem> getSubmissionSetUUIDsForPatient(	XdsAuditParameter auditParameter,
																String patientID,
																String[] sourceIDs,
																DateTimeRange submissionDateTimeRange,
																String authorPerson,
																CodeQueryParameter contentTypeCodes,
																String[] status)
	throws SException{
		
		XdsSubmissionSetQuery ssq = XdsSubmissionSetQuery.getInstance();
		Document query;
		try {
			query = ssq.findSubmissionSetUUIDs(	patientID, sourceIDs, submissionDateTimeRange,
										authorPerson, contentTypeCodes, status);
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9", 
															query, null));
			auditParameter.setPatientID(patientID);
		}
		
		SOAPMessage subs = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		// Result order follows parseUUIDs.
		List<ObjectRef> refList = this.resultParser.parseUUIDs(subs);
		List<SubmissionSetItem> submissionSetItems = new ArrayList<SubmissionSetItem>();
		for(ObjectRef obj: refList){
			SubmissionSetItem ssi = new SubmissionSetItem(obj.getUUID());
			ssi.setHomeCommunityID(obj.getHome());
			submissionSetItems.add(ssi);
		}
		return submissionSetItems;
	}
	
	/*
	 * GetSubmissionSets
	 */
	public List<SubmissionSetItem> getSubmissionSets(	
								XdsAuditParameter auditParameter,
								FolderItem[] folder_item)
	throws SException{
		// Folder UUIDs are passed as the uuid argument, and the first folder's home community is
		// used for the whole query. An empty array fails at index 0.
		String[] uuid = new String[folder_item.length];
		for(int i=0; i<folder_item.length; i++){
			uuid[i] = folder_item[i].getUUID();
		}
		return getSubmissionSets(	auditParameter, uuid,
									folder_item[0].getHomeCommunityID());
	}
	
	/**
	 * Delegates with a null metadata level.
	 */
	public List<SubmissionSetItem> getSubmissionSets(	
								XdsAuditParameter auditParameter,
								String[] uuid,
								String home_community_id)
	throws SException{
		return getSubmissionSets(	auditParameter, uuid, null, home_community_id);
	}
	
	/**
	 * Builds the query, audits it with the home community, and parses submission sets.
	 * getFolderContents calls this with the folder's own UUID to find the folder's submission set.
	 */
	public List<SubmissionSetItem> getSubmissionSets(	
								XdsAuditParameter auditParameter,
								String[] uuid,
								String metadata_level,
								String home_community_id)
	throws SException{
		
		XdsSubmissionSetQuery ssq = XdsSubmissionSetQuery.getInstance();
		Document query;
		try {
			query = ssq.getSubmissionSets(uuid, metadata_level,
										home_community_id);
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:51224314-5390-4169-9b91-b1980040715a", 
															query, home_community_id));
		}
		
		SOAPMessage subs = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseSubmissionSet(subs);
		
	}	
	
	/*
	 * GetSubmissionSetAndContents
	 */
	public SubmissionSetContent getSubmissionSetContents(	
									XdsAuditParameter auditParameter,
									String uuid,
									String uniqueID,
									CodeQueryParameter formatCode,
									CodeQueryParameter confidentialityCode,
									String home_community_id)
	throws SException{
		
		// Defaults metadata level and type to null.
		return getSubmissionSetContents(	auditParameter, uuid, uniqueID,
											formatCode, confidentialityCode, null, null,
											home_community_id);
	}
		
	/**
	 * Returns one SubmissionSetContent built by parseSubmissionSetContent. Custom slots are not
	 * passed to this builder.
	 */
	public SubmissionSetContent getSubmissionSetContents(	
									XdsAuditParameter auditParameter,
									String uuid,
									String uniqueID,
									CodeQueryParameter formatCode,
									CodeQueryParameter confidentialityCode,
									String metadata_level,
									String[] type,
									String home_community_id)
	throws SException{
		
		XdsSubmissionSetQuery ssq = XdsSubmissionSetQuery.getInstance();
		Document query;
		try {
			query = ssq.getSubmissionSetAndContents(	uuid, uniqueID, formatCode,
														confidentialityCode, metadata_level,
														type, home_community_id);
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83", 
															query, home_community_id));
		}
		
		SOAPMessage content = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);	
		
		return this.resultParser.parseSubmissionSetContent(content);
	}
	
	//folder
	/**
	 *  FindFolders
	 */
	public List<FolderItem> getFoldersForPatient(	
									XdsAuditParameter auditParameter,
									String patientID,
									DateTimeRange lastUpdateTime,
									CodeQueryParameter codeList,
									String[] status)
	throws SException{
		
		// Delegates with a null metadata level.
		return this.getFoldersForPatient(auditParameter, patientID, lastUpdateTime, codeList, status, null);
		
	}
	
	/**
	 * Folder search by patient, last update time range, code list and status. None of the folder
	 * builders receives custom slots. The audit records the patient ID under a URN shared with the
	 * folder paging and UUID variants.
	 */
	public List<FolderItem> getFoldersForPatient(	XdsAuditParameter auditParameter,
						String patientID,
						DateTimeRange lastUpdateTime,
						CodeQueryParameter codeList,
						String[] status,
						String metadata_level)
	throws SException{
		
		XdsFolderQuery fq = XdsFolderQuery.getInstance();
		Document query;
		try {
			query = fq.findFolders(	patientID, lastUpdateTime, codeList,
									status, metadata_level);
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:958f3006-baad-4929-a4de-ff1114824431", 
															query, null));
			auditParameter.setPatientID(patientID);
		}
		
		SOAPMessage folders = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseFolder(folders);
		
	}	

	/**
	 *  FindFoldersForMultiplePatients
	 */
	public List<FolderItem> getFoldersForMultiplePatients(	
									XdsAuditParameter auditParameter,
									String[] patientIDs,
									DateTimeRange lastUpdateTime,
									CodeQueryParameter codeList,
									String[] status,
									String metadata_level)
	throws SException{
		
		// Multi-patient folder search. Its audit sets the stored query ID instead of a patient ID,
		// as the multi-patient document queries do.
		XdsFolderQuery fq = XdsFolderQuery.getInstance();
		Document query;
		try {
			query = fq.findFoldersForMultiplePatients(	
					patientIDs, lastUpdateTime, codeList,
					status, metadata_level);
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	
							"urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df", 
							query, null));
			auditParameter.setStoredQueryID(
					"urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df");
		}
		
		SOAPMessage folders = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseFolder(folders);
		
	}	

	/**
	 *  FindFoldersWithPaging
	 */
	public PatientContent getFoldersForPatientWithPaging(	
									XdsAuditParameter auditParameter,
									String patientID,
									DateTimeRange lastUpdateTime,
									CodeQueryParameter codeList,
									String[] status,
									String metadata_level,
									String startIndex,
									String maxResults)
	throws SException{
		
		// Paging form that passes startIndex and maxResults through as strings. parseAllFolders
		// turns the response into a PatientContent.
		XdsFolderQuery fq = XdsFolderQuery.getInstance();
		Document query;
		try {
			query = fq.findFoldersWithPaging(	
					patientID, lastUpdateTime, codeList,
					status, metadata_level, startIndex, maxResults);
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	
							"urn:uuid:958f3006-baad-4929-a4de-ff1114824431", 
							query, null));
			auditParameter.setPatientID(patientID);
		}
		
		SOAPMessage folders = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseAllFolders(folders);
		
	}	

	/**
	 *  FindFoldersForMultiplePatientsWithPaging
	 */
	public PatientContent getFoldersForMultiplePatientsWithPaging(	
									XdsAuditParameter auditParameter,
									String[] patientIDs,
									DateTimeRange lastUpdateTime,
									CodeQueryParameter codeList,
									String[] status,
									String metadata_level,
									String startIndex,
									String maxResults)
	throws SException{
		
		// Uses the same URN and stored-query-ID audit as getFoldersForMultiplePatients, and the
		// same parsing as the single-patient paging form.
		XdsFolderQuery fq = XdsFolderQuery.getInstance();
		Document query;
		try {
			query = fq.findFoldersForMultiplePatientsWithPaging(	
					patientIDs, lastUpdateTime, codeList,
					status, metadata_level, startIndex, maxResults);
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	
							"urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df", 
							query, null));
			auditParameter.setStoredQueryID(
					"urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df");
		}
		
		SOAPMessage folders = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseAllFolders(folders);
		
	}	
	
	/**
	 *  FindFolders
	 */
	public List<FolderItem> getFolderUUIDsForPatient(	
									XdsAuditParameter auditParameter,
									String patientID,
									DateTimeRange lastUpdateTime,
									CodeQueryParameter codeList,
									String[] status)
	throws SException{
		
		// Delegates with a null metadata level.
		return this.getFolderUUIDsForPatient(
						auditParameter, patientID, lastUpdateTime, 
						codeList, status, null);
		
	}
	
	/**
	 * ID-only folder search. Each returned reference becomes a FolderItem stub with just the UUID
	 * and home community.
	 */
	public List<FolderItem> getFolderUUIDsForPatient(	
									XdsAuditParameter auditParameter,
									String patientID,
									DateTimeRange lastUpdateTime,
									CodeQueryParameter codeList,
									String[] status,
									String metadata_level)
	throws SException{

		XdsFolderQuery fq = XdsFolderQuery.getInstance();
		Document query;
		try {
			query = fq.findFolderUUIDs(	
					patientID, lastUpdateTime, codeList,
					status, metadata_level);
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:958f3006-baad-4929-a4de-ff1114824431", 
															query, null));
			auditParameter.setPatientID(patientID);
		}
		
		SOAPMessage folders = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		List<ObjectRef> refList = this.resultParser.parseUUIDs(folders);
		List<FolderItem> folderItems = new ArrayList<FolderItem>();
		for(ObjectRef ref: refList){
			FolderItem fi = new FolderItem(ref.getUUID());
			fi.setHomeCommunityID(ref.getHome());
			folderItems.add(fi);
		}
		return folderItems;
		
	}	
	
	// GetFolders
	public List<FolderItem> getFolders(	
								XdsAuditParameter auditParameter,														   
								String[] uuid,
								String[] uniqueID,
								String home_community_id)
		throws SException{
		
		// Passes null logical IDs and metadata level.
		return this.getFolders(auditParameter, uuid, uniqueID, null, null, home_community_id);
		
	}
	
	/**
	 * Looks folders up by UUID, unique ID or logical ID arrays under one home community, and
	 * parses them with parseFolder.
	 */
	public List<FolderItem> getFolders(	
								XdsAuditParameter auditParameter,														   
								String[] uuid,
								String[] uniqueID,
								String[] logicalID,
								String metadata_level,
								String home_community_id)
		throws SException{
		
		XdsFolderQuery fq = XdsFolderQuery.getInstance();
		Document query;
		try {
			query = fq.getFolders(	uuid, uniqueID, logicalID,
								 	metadata_level, home_community_id);
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4", 
															query, home_community_id));
		}
		
		SOAPMessage folders = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		return this.resultParser.parseFolder(folders);
		
	}	
	
	// GetFolderAndContents
	public FolderContent getFolderContents(	
											XdsAuditParameter auditParameter,
											String uuid,
											String uniqueID,
											CodeQueryParameter formatCode,
											CodeQueryParameter confidentialityCode,
											String home_community_id)
		throws SException{
		
		// Passes null association status, metadata level and type.
		return getFolderContents(	auditParameter, uuid, uniqueID, 
									formatCode, confidentialityCode,
									null, null, null,
									home_community_id);
	}
	
	/**
	 * Makes two requests. The first is the folder-and-contents query. The second calls
	 * getSubmissionSets with the folder's UUID and the same metadata level and home community, so
	 * a submission set can be attached to the folder.
	 */
	public FolderContent getFolderContents(	
							XdsAuditParameter auditParameter,														   
							String uuid,
							String uniqueID,
							CodeQueryParameter formatCode,
							CodeQueryParameter confidentialityCode,
							String[] associationStatus,
							String metadata_level,
							String[] type,
							String home_community_id)
		throws SException{
		
		XdsFolderQuery fq = XdsFolderQuery.getInstance();
		Document query;
		try {
			query = fq.getFolderAndContents(	uuid, uniqueID, formatCode,
												confidentialityCode, associationStatus,
												metadata_level, type, home_community_id);
		} catch (DOMException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		} catch (ParserConfigurationException e) {
			throw new SException(	SExceptionInfo.UnexpectedError, "XDSConsumer", e);
		}
		
		if(auditParameter != null){
			auditParameter.setParticipantObject(
					XdsStoredQuery.createParticipatObject(	"urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7", 
															query, home_community_id));
		}
		
		
		SOAPMessage content = this.consumerRequest.storedQuery(	query, 
												this.endpoint, 
												auditParameter, 
												this.stl);
		
		// parseFolderContent must return content with a folder, because folder.getFolder() is
		// dereferenced next without a null check.
		FolderContent folder = this.resultParser.parseFolderContent(content);
		
		// get associated submission set
		List<SubmissionSetItem> submissions = this.getSubmissionSets(
				auditParameter, 
				new String[]{folder.getFolder().getUUID()},
				metadata_level,
				home_community_id);
		// The second request reuses the same auditParameter, so after return it holds the
		// submission-set query's participant object. Only the first submission set is attached; a
		// null or empty list leaves the folder as parsed.
		if(submissions != null && submissions.isEmpty() == false){
			folder.getFolder().setSubmissionSet(submissions.get(0));			
		}
		
		return folder;
		
	}	
	
	/**
	 * Public helper every query method uses to build its audit participant object. id becomes the
	 * object ID and the serialized query the third constructor value. Detail one is QueryEncoding
	 * with the bytes of "UTF-8".
	 */
	public static ParticipantObject 
	createParticipatObject(	String id,
							Document query,
							String homeCommunityID){
		ParticipantObject po = new ParticipantObject(	id,
														null,
														XdsStoredQuery.getMetadata(query),
														null,
														null);
		po.setDetailType("QueryEncoding");
		po.setDetailValue("UTF-8".getBytes());
		
		// community
		if(homeCommunityID != null && homeCommunityID.length() != 0){
			// The home community is added as detail two only when it is non-null and non-empty.
			// Queries without a home community leave detail two unset.
			po.setDetailType2("urn:ihe:iti:xca:2010:homeCommunityId");
			po.setDetailValue2(homeCommunityID.getBytes());
		}
		
		return po;
	}
	
	/**
	 * Serializes the DOM into memory with XmlSerializer and decodes the bytes as UTF-8, the
	 * encoding createParticipatObject declares. An IOException is printed and an empty string
	 * returned instead of being thrown.
	 */
	private static String getMetadata(Document metadata){
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 try {
		 	(new XmlSerializer()).serialize(metadata, baos);
			return new String(baos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
