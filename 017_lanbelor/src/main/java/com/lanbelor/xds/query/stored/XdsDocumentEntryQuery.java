/*
 * Builds XDS stored query request Documents for document entries. Each public method checks its
 * mandatory inputs and throws MissingQueryArgumentException or DoubleQueryArgumentException when
 * they are absent or clash. It then collects named StoredQueryArgument objects in a list and hands
 * them to the inherited createStoredQuery or createDSUBRq as an array, together with a fixed
 * stored query id and, where given, a return type. The many findDocuments-style overloads only
 * fill in nulls and forward until they reach a private worker, and those workers share
 * createFindDocumentArguments, which turns each non-empty filter into one argument. Callers reach
 * the class through the lazily created singleton from getInstance, and it declares no other field.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.stored.parameter.Classification;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTime;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.DocumentEntrySourcePatientId;
import com.lanbelor.xds.query.stored.parameter.EntryId;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

/**
 * createStoredQuery, createDSUBRq and mapStatus are inherited from XdsStoredQueryCreator, so every
 * request built here goes through the superclass. The private constructor leaves getInstance as
 * the only way to get an instance.
 */
public class XdsDocumentEntryQuery extends XdsStoredQueryCreator {
	
	/**
	 * Declared volatile so that a thread which sees a non-null value in the unlocked first check
	 * of getInstance also sees a fully constructed object. Double-checked locking depends on this.
	 */
	private static volatile XdsDocumentEntryQuery instance;
	
	/**
	 * Uses double-checked locking. The first null test skips the lock once the instance exists,
	 * and the lock serialises only the first callers.
	 */
	public static XdsDocumentEntryQuery getInstance() {
		if(instance == null) {
			synchronized (XdsDocumentEntryQuery.class) {
				// Checked again under the lock because another thread may have created the
				// instance while this one waited. Without this check a second instance could
				// replace the first.
				if(instance == null) {
					try {
						instance = new XdsDocumentEntryQuery();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	
	/**
	 * Private so that only getInstance creates the object.
	 */
	private XdsDocumentEntryQuery() {
	}
	
	/**
	 * Shortest findDocuments form. It passes null for availability, metadata level and type, so
	 * the request carries no availability or type argument and $MetadataLevel falls back to "2" in
	 * createFindDocumentArguments.
	 */
	public Document findDocuments(PatientId patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		return findDocuments(patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status, null, null, null);
	}

	/**
	 * Adds availability, metadata level and type. It forwards with null startIndex and maxResults,
	 * which means the built request has no paging values.
	 */
	public Document findDocuments(PatientId patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String type[]) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		return findDocumentsWithPaging(patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status, availability, metadata_level, type, null, null);
	}

	/**
	 * Fixes the return type to "LeafClass" and passes startIndex and maxResults through unchanged
	 * as strings. This class does not parse or range-check them.
	 */
	public Document findDocumentsWithPaging(PatientId patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String type[], String startIndex, String maxResults) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		return findDocuments("LeafClass", patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status, availability, metadata_level, type, startIndex, maxResults);
	}

	
	/**
	 * Takes the patient id as a plain String; the private worker wraps it in a PatientId named
	 * $XDSDocumentEntryPatientId. The return type is fixed to "LeafClass", and the worker rejects
	 * a missing reference id list.
	 */
	public Document findDocumentsByReferenceId(String patientID, StoredQueryArgument referenceIdList, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String[] type) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		return findDocumentsByReferenceId("LeafClass", patientID, referenceIdList, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,
				authorPersons, formatCodes, status, availability, metadata_level, type);
	}
	
	/**
	 * Same inputs as findDocumentsByReferenceId, but with an array of patient ids. It forwards
	 * through the paging form with "LeafClass" and no paging values.
	 */
	public Document findDocumentsForMultiplePatients(String[] patientIDs, StoredQueryArgument referenceIdList, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String[] type) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		return findDocumentsForMultiplePatientsWithPaging("LeafClass", patientIDs, referenceIdList, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,
				authorPersons, formatCodes, status, availability, metadata_level, type, null, null);
	}
	
	/**
	 * A null returnType becomes "LeafClass"; any other value is forwarded as given. For example,
	 * null yields the same request as findDocumentsForMultiplePatients.
	 */
	public Document findDocumentsForMultiplePatientsWithPaging(String returnType, String[] patientIDs, StoredQueryArgument referenceIdList, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String[] type, String startIndex, String maxResults) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		return findDocumentsForMultiplePatients(returnType != null ? returnType : "LeafClass", patientIDs, referenceIdList, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,
				authorPersons, formatCodes, status, availability, metadata_level, type, startIndex, maxResults);
	}

	/**
	 * Same filters as the short findDocuments form, but with null availability, metadata level and
	 * type. It ends up requesting "ObjectRef" instead of "LeafClass".
	 */
	public Document findDocumentUUIDs(PatientId patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		return findDocumentUUIDs(patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status, null, null, null);
	}
	
	/**
	 * Goes directly to the PatientId worker with "ObjectRef" and no paging values. The worker
	 * still picks the query id from the concrete PatientId type.
	 */
	public Document findDocumentUUIDs(PatientId patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String[] type) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		return findDocuments("ObjectRef", patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status, availability, metadata_level, type, null, null);
	}
	
	/**
	 * The List overload uses the list-based worker. That worker wraps all ids in one
	 * $XDSDocumentEntryPatientId argument and always uses the same query id without paging.
	 */
	public Document findDocumentUUIDs(List<String> patientIDs, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String[] type) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		return findDocuments("ObjectRef", patientIDs, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status, availability, metadata_level, type);
	}
	
	/**
	 * Multi-patient counterpart of findDocumentUUIDs. It forwards with "ObjectRef" and no paging
	 * values.
	 */
	public Document findDocumentUUIDsForMultiplePatients(String[] patientIDs, StoredQueryArgument referenceIdList, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String[] type) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		return findDocumentsForMultiplePatientsWithPaging("ObjectRef", patientIDs, referenceIdList, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, 
				serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status, availability, metadata_level, type, null, null);
	}
	
	/**
	 * Builds a request through createDSUBRq rather than createStoredQuery. It pairs the
	 * find-documents argument list with a consumer URL and a termination time string.
	 * Availability, metadata level and type are not taken, so $MetadataLevel is "2".
	 */
	public Document findDocumentsDSUB(String consumerUrl, Date initialTerminationTime, String patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		// An empty string is rejected just like null; other inputs are not checked before the
		// arguments are built.
		if(patientID == null || patientID.length() == 0) {
			throw new MissingQueryArgumentException("Mandatory field patientID is undefined");
		}
		// A null reference id list means no $XDSDocumentEntryReferenceIdList argument is added.
		List<StoredQueryArgument> arguments = createFindDocumentArguments(new PatientId("$XDSDocumentEntryPatientId", patientID), null, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, 
				serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes,
				confidentialityCodes, authorPersons, formatCodes, status, null, null, null);
		// Default used when no termination time is given. It already has the shape the formatter
		// below produces: five fractional digits followed by Z.
		String date = "2099-09-20T00:00:00.00000Z";
		if(initialTerminationTime != null) {
			// The quoted '00' appends two literal zeros after the three millisecond digits, giving
			// five fractional digits. For example, 123 milliseconds formats as .12300.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'00'");
			// Set to UTC so that the trailing Z appended below is correct regardless of the JVM's
			// default time zone.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// A new SimpleDateFormat is made on each call. The class is not thread-safe, so a
			// shared instance would need locking.
			date = sdf.format(initialTerminationTime) + "Z";
		}
		// The arguments list is converted to an array in its insertion order;
		// createFindDocumentArguments fixes that order.
		return createDSUBRq("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", consumerUrl, date, arguments.toArray(new StoredQueryArgument[]{}));
	}
	
	/**
	 * Worker for the single-PatientId overloads. It requires a patient id object with a value
	 * array and a non-empty status array, and the concrete PatientId type selects the stored query
	 * id.
	 */
	private Document findDocuments(String return_type, PatientId patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String[] type, String startIndex, String maxResults) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		// A PatientId object whose value array is null counts as missing, the same as a null
		// object.
		if(patientID == null || patientID.getArgumentValues() == null) {
			throw new MissingQueryArgumentException("Mandatory field patientID is undefined!");
		}
		// Status is mandatory here, although createFindDocumentArguments itself treats it as
		// optional.
		if(status == null || status.length == 0) {
			throw new MissingQueryArgumentException("Mandatory field status is undefined!");
		}
		List<StoredQueryArgument> arguments = createFindDocumentArguments(patientID, null, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, 
				serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes,
				confidentialityCodes, authorPersons, formatCodes, status, availability, metadata_level, type);
		// A DocumentEntrySourcePatientId switches to a different stored query id.
		// createFindDocumentArguments has also added its nested document-entry patient id, when
		// set, right after it.
		if(patientID instanceof DocumentEntrySourcePatientId) {
			return createStoredQuery("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94ebb9f", return_type, arguments.toArray(new StoredQueryArgument[]{}), 
					null, startIndex, maxResults);
		}
		// Every other PatientId uses this query id. In both branches the fourth createStoredQuery
		// argument is null, followed by the paging values.
		return createStoredQuery("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", return_type, arguments.toArray(new StoredQueryArgument[]{}), 
				null, startIndex, maxResults);
	}
	
	/**
	 * Worker for the List overload. It rejects a null or empty list and a missing status, then
	 * builds one PatientId from all list entries.
	 */
	private Document findDocuments(String return_type, List<String> patientIDs, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String[] type) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		if(patientIDs == null || patientIDs.size() == 0) {
			throw new MissingQueryArgumentException("Mandatory field patientID is undefined!");
		}
		if(status == null || status.length == 0) {
			throw new MissingQueryArgumentException("Mandatory field status is undefined!");
		}
		// The list is copied into a String array, so a list of three ids becomes one argument with
		// three values, not three arguments.
		List<StoredQueryArgument> arguments = createFindDocumentArguments(new PatientId("$XDSDocumentEntryPatientId", patientIDs.toArray(new String[]{})), null, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, 
				serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes,
				confidentialityCodes, authorPersons, formatCodes, status, availability, metadata_level, type);
		// This form of createStoredQuery takes no paging values, so this path never carries
		// startIndex or maxResults.
		return createStoredQuery("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", return_type, arguments.toArray(new StoredQueryArgument[]{}));
	}
	
	
	/**
	 * Worker for findDocumentsByReferenceId. Patient id, reference id list and status are each
	 * mandatory and are checked in that order, so the first one missing determines the exception
	 * message.
	 */
	private Document findDocumentsByReferenceId(String return_type, String patientID, StoredQueryArgument referenceIdList, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String[] type) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		if(patientID == null || patientID.length() == 0) {
			throw new MissingQueryArgumentException("Mandatory field patientID is undefined!");
		}
		// A list whose value array has length zero is rejected just like a null list.
		if(referenceIdList == null || referenceIdList.getArgumentValues().length == 0) {
			throw new MissingQueryArgumentException("Mandatory field referenceIdList is undefined!");
		}
		if(status == null || status.length == 0) {
			throw new MissingQueryArgumentException("Mandatory field status is undefined!");
		}
		// createFindDocumentArguments renames referenceIdList to $XDSDocumentEntryReferenceIdList.
		// That changes the caller's object, not a copy.
		List<StoredQueryArgument> arguments = createFindDocumentArguments(new PatientId("$XDSDocumentEntryPatientId", patientID), referenceIdList, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, 
				serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes,
				confidentialityCodes, authorPersons, formatCodes, status, availability, metadata_level, type);
		// Uses the reference-id stored query id without paging values.
		return createStoredQuery("urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492", return_type, arguments.toArray(new StoredQueryArgument[]{}));
	}
	
	/**
	 * Worker for the multi-patient forms. Status is its only mandatory check; patientIDs is
	 * wrapped as passed.
	 */
	private Document findDocumentsForMultiplePatients(String returnType, String[] patientIDs, StoredQueryArgument referenceIdList, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String[] availability, String metadata_level, String[] type, String startIndex, String maxResults) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		if(status == null || status.length == 0) {
			throw new MissingQueryArgumentException("Mandatory field status is undefined!");
		}
		// All patient ids go into one PatientId argument under $XDSDocumentEntryPatientId. A
		// referenceIdList with values is renamed and added right after it.
		List<StoredQueryArgument> arguments = createFindDocumentArguments(new PatientId("$XDSDocumentEntryPatientId", patientIDs), referenceIdList, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, 
				serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes,
				confidentialityCodes, authorPersons, formatCodes, status, availability, metadata_level, type);
		// This stored query id differs from the single-patient ones, and startIndex and maxResults
		// are passed through here.
		return createStoredQuery("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f", returnType, arguments.toArray(new StoredQueryArgument[]{}), null, startIndex, maxResults);
	}
	
	/**
	 * Builds the ordered argument list shared by the find workers, fetchDocument and
	 * findDocumentsDSUB. The patient id always comes first, and every other filter is added only
	 * when it is non-null and non-empty. The date ranges, reference ids, code filters, authors,
	 * status, availability and type all follow this rule. $MetadataLevel is the one argument
	 * always present. For example, a patient id and a status of one entry with everything else
	 * null yield three arguments: patient id, mapped status and $MetadataLevel "2".
	 */
	private List<StoredQueryArgument> createFindDocumentArguments(PatientId patientID, StoredQueryArgument referenceIdList, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange, 
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes,
			String[] status, String[] availability, String metadata_level, String[] type) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// Added without a null check; the callers shown here have already checked it or just built
		// it.
		arguments.add(patientID);
		// A DocumentEntrySourcePatientId may carry a second patient id argument. It is appended
		// directly after the first, and only when it is non-null.
		if(patientID instanceof DocumentEntrySourcePatientId) {
			if(((DocumentEntrySourcePatientId)patientID).getDocumentEntryPatientId() != null) {
				arguments.add(((DocumentEntrySourcePatientId)patientID).getDocumentEntryPatientId());
			}				
		}
		// Values are checked for null before length, so a list without values is skipped instead
		// of failing.
		if(referenceIdList != null && referenceIdList.getArgumentValues() != null && referenceIdList.getArgumentValues().length != 0) {
			// The argument name is set here whatever name the caller gave it, so callers need not
			// name it.
			referenceIdList.setArgumentName("$XDSDocumentEntryReferenceIdList");
			arguments.add(referenceIdList);
		}
		// Each code filter needs a non-empty code schema array. A CodeQueryParameter whose schema
		// array is empty adds nothing even if other fields are set.
		if(classCodes != null && classCodes.getCodeSchema() != null && classCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryClassCode", classCodes));
		}
		if(typeCodes != null && typeCodes.getCodeSchema() != null && typeCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryTypeCode", typeCodes));
		}
		if(practiceSettingCodes != null && practiceSettingCodes.getCodeSchema() != null && practiceSettingCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryPracticeSettingCode", practiceSettingCodes));
		}

		// The From and To bounds of each range are added independently, so open-ended ranges work.
		// A creation range with only a start date adds just $XDSDocumentEntryCreationTimeFrom.
		if(creationDateTimeRange != null && creationDateTimeRange.getDateFrom() != null) {
			arguments.add(new DateTime("$XDSDocumentEntryCreationTimeFrom", creationDateTimeRange.getDateFrom()));
		}
		if(creationDateTimeRange != null && creationDateTimeRange.getDateTo() != null) {
			arguments.add(new DateTime("$XDSDocumentEntryCreationTimeTo", creationDateTimeRange.getDateTo()));
		}
		if(serviceStartDateTimeRange != null && serviceStartDateTimeRange.getDateFrom() != null) {
			arguments.add(new DateTime("$XDSDocumentEntryServiceStartTimeFrom", serviceStartDateTimeRange.getDateFrom()));
		}
		if(serviceStartDateTimeRange != null && serviceStartDateTimeRange.getDateTo() != null) {
			arguments.add(new DateTime("$XDSDocumentEntryServiceStartTimeTo", serviceStartDateTimeRange.getDateTo()));
		}
		if(serviceStopDateTimeRange != null && serviceStopDateTimeRange.getDateFrom() != null) {
			arguments.add(new DateTime("$XDSDocumentEntryServiceStopTimeFrom", serviceStopDateTimeRange.getDateFrom()));
		}
		if(serviceStopDateTimeRange != null && serviceStopDateTimeRange.getDateTo() != null) {
			arguments.add(new DateTime("$XDSDocumentEntryServiceStopTimeTo", serviceStopDateTimeRange.getDateTo()));
		}
		
		if(healthcareFacilityTypeCodes != null && healthcareFacilityTypeCodes.getCodeSchema() != null && healthcareFacilityTypeCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryHealthcareFacilityTypeCode", healthcareFacilityTypeCodes));
		}
		
		if(eventCodes != null && eventCodes.getCodeSchema() != null && eventCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryEventCodeList", eventCodes));
		}
		if(confidentialityCodes != null && confidentialityCodes.getCodeSchema() != null && confidentialityCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryConfidentialityCode", confidentialityCodes));
		}

		// Author names are passed as a raw String array, not wrapped in a Classification like the
		// code filters.
		if(authorPersons != null && authorPersons.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryAuthorPerson", authorPersons));
		}
		if(formatCodes != null && formatCodes.getCodeSchema() != null && formatCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryFormatCode", formatCodes));
		}
		
		// Status values go through the inherited mapStatus before they are added; availability and
		// type below are passed unmapped.
		if(status != null && status.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryStatus", mapStatus(status)));
		}
		if(availability != null && availability.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryDocumentAvailability", availability));
		}
		// Any non-null metadata level string is used as given; null falls back to "2", so this
		// argument is always present.
		if(metadata_level != null) {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadata_level));
		} else {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", "2"));
		}
		// The type filter is added last; the list order is the order the arguments reach
		// createStoredQuery.
		if(type != null && type.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryType", type));
		}
		return arguments;
	}
	
	/**
	 * Builds its own argument list instead of using createFindDocumentArguments. It uses the
	 * study, accession, referring physician and study id fields together with the event codes. The
	 * stored query id is the one used for the plain find-documents request, with return type
	 * "LeafClass".
	 */
	public Document findDicomDocuments(String patientID, CodeQueryParameter eventCodes,
			String studyInstanceUID, String accessionNumber, String referringPhysician, 
			String studyId, String[] status, String[] availability, String metadata_level, String[] type) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		if(patientID == null || patientID.length() == 0) {
			throw new MissingQueryArgumentException("Mandatory field patientID is undefined!");
		}
		if(status == null || status.length == 0) {
			throw new MissingQueryArgumentException("Mandatory field status is undefined!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// The patient id comes first, followed by the mapped status, as in
		// createFindDocumentArguments.
		arguments.add(new PatientId("$XDSDocumentEntryPatientId", patientID));
		if(status != null && status.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryStatus", mapStatus(status)));
		}
		
		if(eventCodes != null && eventCodes.getCodeSchema() != null && eventCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryEventCodeList", eventCodes));
		}
		// Each single-value filter is skipped when null or empty, so an empty studyInstanceUID
		// adds nothing.
		if(studyInstanceUID != null && studyInstanceUID.length() != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryStudyInstanceUID", studyInstanceUID));
		}
		if(accessionNumber != null && accessionNumber.length() != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryAccessionNumber", accessionNumber));
		}
		if(referringPhysician != null && referringPhysician.length() != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryReferringPhysician", referringPhysician));
		}		
		if(studyId != null && studyId.length() != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryStudyId", studyId));
		}
		if(availability != null && availability.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryDocumentAvailability", availability));
		}
		// The same metadata level default as the other builders: the given string, or "2" when
		// null.
		if(metadata_level != null) {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadata_level));
		} else {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", "2"));
		}
		if(type != null && type.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryType", type));
		}
		return createStoredQuery("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", "LeafClass", arguments.toArray(new StoredQueryArgument[]{}));
	}

	/**
	 * Request for all entries of one patient. The patient id and the document, submission-set and
	 * folder status arrays are mandatory, and the remaining filters are optional. No return type
	 * is passed to createStoredQuery.
	 */
	public Document getAll(String patientID, String[] documentStatus, String[] submissionStatus, String[] folderStatus, 
			String[] associationStatus, CodeQueryParameter formatCode, CodeQueryParameter confidentialityCode,
			String metadata_level, String[] type, String elgaDocSetID) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		if(patientID == null || patientID.length() == 0) {
			throw new MissingQueryArgumentException("Mandatory field patientID is undefined!");
		}
		// All three status arrays must be non-empty; one missing array throws the same single
		// status exception.
		if(documentStatus == null || documentStatus.length == 0 ||
			submissionStatus == null || submissionStatus.length == 0 ||
			folderStatus == null || folderStatus.length == 0) {
			throw new MissingQueryArgumentException("Mandatory field status is undefined!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// The patient id argument here is named $patientId, unlike the find methods, which use
		// $XDSDocumentEntryPatientId.
		arguments.add(new PatientId("$patientId", patientID));
		arguments.add(new StoredQueryArgument("$XDSDocumentEntryStatus", mapStatus(documentStatus)));
		arguments.add(new StoredQueryArgument("$XDSSubmissionSetStatus", mapStatus(submissionStatus)));
		arguments.add(new StoredQueryArgument("$XDSFolderStatus", mapStatus(folderStatus)));
		
		// Only null is checked, so an empty elgaDocSetID string still adds $OwnDocumentSetId.
		if(elgaDocSetID != null) {
			arguments.add(new StoredQueryArgument("$OwnDocumentSetId", elgaDocSetID));
		}
		// Association status is optional here, and when given it goes through mapStatus like the
		// three mandatory status arrays.
		if(associationStatus != null && associationStatus.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSAssociationStatus", mapStatus(associationStatus)));
		}
		if(formatCode != null && formatCode.getCodeSchema() != null && formatCode.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryFormatCode", formatCode));
		}
		if(confidentialityCode!= null && confidentialityCode.getCodeSchema() != null && confidentialityCode.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryConfidentialityCode", confidentialityCode));
		}
		if(type != null && type.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryType", type));
		}
		if(metadata_level != null) {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadata_level));
		} else {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", "2"));
		}
		// No return type or home community id is passed; only the query id and the argument array
		// are.
		return createStoredQuery("urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3", arguments.toArray(new StoredQueryArgument[]{}));
	}

	/**
	 * Looks documents up by exactly one kind of id: entry UUIDs, unique ids or logical ids. None
	 * given throws MissingQueryArgumentException, and two or more throw
	 * DoubleQueryArgumentException. The home community id is passed to createStoredQuery as given,
	 * null included.
	 */
	public Document getDocuments(String[] uuid, String[] uniqueID, String[] logicalID, String metadata_level, String home_community_id) throws MissingQueryArgumentException, DoubleQueryArgumentException, DOMException, ParserConfigurationException {
		// Null and empty arrays both count as absent, for all three id arrays.
		if(((uuid == null || uuid.length == 0) && (uniqueID == null || uniqueID.length == 0)) && (logicalID == null || logicalID.length == 0)) {
			throw new MissingQueryArgumentException("Mandatory field uuid, uniqueID or logicalID not available!");
		}
		// This rejects the call when more than one of the three arrays has values, so the
		// if-chain below only ever finds one of uuid, uniqueID or logicalID set.
		if((uuid != null && uuid.length != 0 ? 1 : 0) + (uniqueID != null && uniqueID.length != 0 ? 1 : 0) + (logicalID != null && logicalID.length != 0 ? 1 : 0) > 1) {
			throw new DoubleQueryArgumentException("More than one id defined, please query only with uuid, uniqueID or logicalID!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// UUIDs and unique ids are wrapped in EntryId, while logical ids use a plain
		// StoredQueryArgument.
		if(uuid != null && uuid.length != 0) {
			arguments.add(new EntryId("$XDSDocumentEntryEntryUUID", uuid));
		} else if(uniqueID != null && uniqueID.length != 0) {
			arguments.add(new EntryId("$XDSDocumentEntryUniqueId", uniqueID));
		} else if(logicalID != null && logicalID.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryLogicalID", logicalID));
		}
		if(metadata_level != null) {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadata_level));
		} else {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", "2"));
		}
		// The argument list always has exactly two entries: one id argument and $MetadataLevel.
		return createStoredQuery("urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", arguments.toArray(new StoredQueryArgument[]{}), home_community_id);
	}
	
	/**
	 * Looks up associations for one or more UUIDs; the uuid array is mandatory and association
	 * status is optional.
	 */
	public Document getAssociations(String[] uuid, String[] associationStatus, String metadata_level, String home_community_id) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		if(uuid == null || uuid.length == 0) {
			throw new MissingQueryArgumentException("Mandatory field uuid is undefined!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		if(uuid != null && uuid.length != 0) {
			// UUIDs are passed under the plain name $uuid as a plain StoredQueryArgument, not as
			// an EntryId.
			arguments.add(new StoredQueryArgument("$uuid", uuid));
		}		
		if(associationStatus != null && associationStatus.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSAssociationStatus", mapStatus(associationStatus)));
		}
		if(metadata_level != null) {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadata_level));
		} else {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", "2"));
		}
		// The home community id is forwarded as given, null included.
		return createStoredQuery("urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155", arguments.toArray(new StoredQueryArgument[]{}), home_community_id);
	}
	
	/**
	 * Needs exactly one of the uuid and uniqueID arrays to be non-empty. It then adds an optional
	 * mapped association status and the metadata level, with the same defaulting as the other
	 * methods.
	 */
	public Document getDocumentsAndAssociations(String[] uuid, String[] uniqueID, String[] associationStatus, String metadata_level, String home_community_id) throws MissingQueryArgumentException, DoubleQueryArgumentException, DOMException, ParserConfigurationException {
		if((uuid == null || uuid.length == 0) && (uniqueID == null || uniqueID.length == 0)) {
			throw new MissingQueryArgumentException("Mandatory field uuid or uniqueID are undefined!");
		}
		// An empty array counts as not given, as in the check above.
		if(uuid != null && uuid.length != 0 && uniqueID != null && uniqueID.length != 0) {
			throw new DoubleQueryArgumentException("Mandatory field uuid and uniqueID are defined!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// After the two checks above, exactly one branch applies.
		if(uuid != null && uuid.length != 0) {
			arguments.add(new EntryId("$XDSDocumentEntryEntryUUID", uuid));
		} else if(uniqueID != null && uniqueID.length != 0) {
			arguments.add(new EntryId("$XDSDocumentEntryUniqueId", uniqueID));
		}
		if(associationStatus != null && associationStatus.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSAssociationStatus", mapStatus(associationStatus)));
		}
		if(metadata_level != null) {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadata_level));
		} else {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", "2"));
		}
		return createStoredQuery("urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a", arguments.toArray(new StoredQueryArgument[]{}), home_community_id);
	}
	
	/**
	 * Takes single String ids instead of arrays. The same rule applies: exactly one of uuid or
	 * uniqueID must be a non-empty string.
	 */
	public Document getFoldersForDocument(String uuid, String uniqueID, String[] associationStatus, String metadata_level, String home_community_id) throws MissingQueryArgumentException, DoubleQueryArgumentException, DOMException, ParserConfigurationException {
		if((uuid == null || uuid.length() == 0) && (uniqueID == null || uniqueID.length() == 0)) {
			throw new MissingQueryArgumentException("Mandatory field uuid or uniqueID are undefined!");
		}
		// An empty string counts as not given, as in the check above.
		if(uuid != null && uuid.length() != 0 && uniqueID != null && uniqueID.length() != 0) {
			throw new DoubleQueryArgumentException("Mandatory field uuid and uniqueID are defined!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// EntryId is built from a single string here, where the array-based methods pass arrays.
		if(uuid != null && uuid.length() != 0) {
			arguments.add(new EntryId("$XDSDocumentEntryEntryUUID", uuid));
		} else if(uniqueID != null && uniqueID.length() != 0) {
			arguments.add(new EntryId("$XDSDocumentEntryUniqueId", uniqueID));
		}
		if(associationStatus != null && associationStatus.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSAssociationStatus", mapStatus(associationStatus)));
		}
		if(metadata_level != null) {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadata_level));
		} else {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", "2"));
		}
		// The request carries one id argument, an optional mapped association status and
		// $MetadataLevel.
		return createStoredQuery("urn:uuid:10cae35a-c7f9-4cf5-b61e-fc3278ffb578", arguments.toArray(new StoredQueryArgument[]{}), home_community_id);
	}
	
	/**
	 * Finds documents related through the given association types. Checks run in a fixed order: a
	 * missing id, then both ids given, then missing association types. The first failing check
	 * decides the exception.
	 */
	public Document getRelatedDocuments(String uuid, String uniqueID, String[] associations, String[] associationStatus, String metadata_level, String[] type, String home_community_id) throws MissingQueryArgumentException, DoubleQueryArgumentException, DOMException, ParserConfigurationException {
		if((uuid == null || uuid.length() == 0) && (uniqueID == null || uniqueID.length() == 0)) {
			throw new MissingQueryArgumentException("Mandatory field uuid or uniqueID are undefined!");
		}
		if(uuid != null && uuid.length() != 0 && uniqueID != null && uniqueID.length() != 0) {
			throw new DoubleQueryArgumentException("Mandatory field uuid and uniqueID are defined!");
		}
		// Association types are mandatory; an empty array is rejected just like null.
		if(associations == null || associations.length == 0) {
			throw new MissingQueryArgumentException("Mandatory field associations are undefined!");
		}
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// The association types are added first, before the id argument, so they lead the argument
		// array.
		arguments.add(new StoredQueryArgument("$AssociationTypes", associations));
		if(uuid != null && uuid.length() != 0) {
			arguments.add(new EntryId("$XDSDocumentEntryEntryUUID", uuid));
		} else if(uniqueID != null && uniqueID.length() != 0) {
			arguments.add(new EntryId("$XDSDocumentEntryUniqueId", uniqueID));
		}
		// Type and association status filters are optional and are added only when non-empty.
		if(type != null && type.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryType", type));
		}
		if(associationStatus != null && associationStatus.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSAssociationStatus", mapStatus(associationStatus)));
		}
		if(metadata_level != null) {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", metadata_level));
		} else {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number("$MetadataLevel", "2"));
		}
		return createStoredQuery("urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6", arguments.toArray(new StoredQueryArgument[]{}), home_community_id);
	}

	/**
	 * Requires a non-empty patient id, a class code with a non-empty schema array and a non-empty
	 * home community id. It builds the shared find-documents argument list and asks for
	 * "LeafClassWithRepositoryItem". The exception messages carry an XCF prefix.
	 */
	public Document fetchDocument(String patientID, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange, 
			DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes, 
			String[] status, String homeCommunityId) throws DOMException, MissingQueryArgumentException, ParserConfigurationException {
		if(patientID == null || patientID.length() == 0) {
			throw new MissingQueryArgumentException("XCF Mandatory field patientID is undefined!");
		}
		// The class code is optional in createFindDocumentArguments but mandatory here, so it is
		// checked before the list is built.
		if(classCodes == null || classCodes.getCodeSchema() == null || classCodes.getCodeSchema().length == 0) {
			throw new MissingQueryArgumentException("XCF Mandatory field classCode is undefined!");
		}
		// The home community id is checked last; it is passed to createStoredQuery, not added to
		// the arguments.
		if(homeCommunityId == null || homeCommunityId.length() == 0) {
			throw new MissingQueryArgumentException("XCF Mandatory field homeCommunityID is undefined!");
		}
		// The last four inputs to createFindDocumentArguments are null, so the list gets no
		// status, availability or type entry and $MetadataLevel falls back to "2".
		List<StoredQueryArgument> arguments = createFindDocumentArguments(new PatientId("$XDSDocumentEntryPatientId", patientID), null, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, 
				serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes,
				confidentialityCodes, authorPersons, formatCodes, null, null, null, null);
		// This is the only request in this class built with return type
		// "LeafClassWithRepositoryItem".
		return createStoredQuery("urn:uuid:f2072993-9478-41df-a603-8f016706efe8", "LeafClassWithRepositoryItem", arguments.toArray(new StoredQueryArgument[]{}), homeCommunityId);
	}
}
