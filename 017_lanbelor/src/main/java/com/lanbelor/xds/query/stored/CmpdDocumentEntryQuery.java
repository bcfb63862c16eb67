/*
 * Builds stored-query request documents that search for medication-related document entries of a
 * single patient. Each public finder hands its optional filters to createStoredQueryArguments.
 * That method rejects a missing patient id and then delegates to createFindDocumentArguments,
 * which turns every supplied filter into a named StoredQueryArgument. The finder then passes the
 * resulting array, its own fixed query id and the "LeafClass" return type to the inherited
 * createStoredQuery, which produces the returned DOM Document. The only shared state is the lazily
 * created single instance; the finders keep no per-call state in fields.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.stored.parameter.Classification;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTime;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

/**
 * Seven public finders differ only in the query id they pass to createStoredQuery and in the
 * entry-type value they pass down as the last argument of createStoredQueryArguments.
 */
public class CmpdDocumentEntryQuery extends XdsStoredQueryCreator {

	/**
	 * Passed as the return-type argument to createStoredQuery by every finder in this class.
	 */
	public static final String RETURN_LEAFCLASS = "LeafClass";
	
	/**
	 * Declared volatile so a thread reading it outside the synchronized block in getInstance sees
	 * a fully constructed object once the field is non-null.
	 */
	private static volatile CmpdDocumentEntryQuery instance;

	
	/**
	 * Uses double-checked locking. The first null test avoids taking the lock once the instance
	 * exists, and the second test inside the lock stops two racing threads from both constructing
	 * one. If construction throws, the stack trace is printed and null is returned, so the next
	 * call tries again.
	 */
	public static CmpdDocumentEntryQuery getInstance() {
		if (instance == null) {
			// The lock is the class object of XdsDocumentEntryQuery rather than this class, so
			// creation is serialized with any other code that locks on that same class object.
			synchronized(XdsDocumentEntryQuery.class) {
				if (instance == null) {
					try {
						instance = new CmpdDocumentEntryQuery();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * Private so that getInstance is the only way to obtain an object.
	 */
	private CmpdDocumentEntryQuery() {}

	
	/**
	 * Throws MissingQueryArgumentException when patientID is null or empty. Every other parameter
	 * may be null, and a null filter is simply left out of the query.
	 */
	public Document findMedicationTreatmentPlans(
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
			String institution) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		// Passes the same entry-type value that findPrescriptions, findDispenses,
		// findMedicationAdministrations and both findPrescriptionsFor methods use; only
		// findMedicationList passes a different one.
		List<StoredQueryArgument> arguments = createStoredQueryArguments(
				patientID,
				classCodes,
				typeCodes,
				practiceSettingCodes,
				creationDateTimeRange,
				serviceStartDateTimeRange,
				serviceStopDateTimeRange,
				healthcareFacilityTypeCodes,
				eventCodes,
				confidentialityCodes,
				authorPersons,
				formatCodes,
				institution,
				"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1");
		// The first argument is the query id that sets this finder apart from the others; toArray
		// with a zero-length array allocates an array sized to the list.
		return createStoredQuery(
				"urn:uuid:c85f5ade-81c1-44b6-8f7c-48b9cd6b9489",
				RETURN_LEAFCLASS,
				arguments.toArray(new StoredQueryArgument[0]));
	}
	
	
	/**
	 * Same filters and checks as findMedicationTreatmentPlans; only the query id given to
	 * createStoredQuery differs.
	 */
	public Document findPrescriptions(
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
			String institution) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		List<StoredQueryArgument> arguments = createStoredQueryArguments(
				patientID,
				classCodes,
				typeCodes,
				practiceSettingCodes,
				creationDateTimeRange,
				serviceStartDateTimeRange,
				serviceStopDateTimeRange,
				healthcareFacilityTypeCodes,
				eventCodes,
				confidentialityCodes,
				authorPersons,
				formatCodes,
				institution,
				"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1");
		return createStoredQuery(
				"urn:uuid:0e6095c5-dc3d-47d9-a219-047064086d92",
				RETURN_LEAFCLASS,
				arguments.toArray(new StoredQueryArgument[0]));
	}
	
	
	/**
	 * Same filters and checks as the other finders, with its own query id.
	 */
	public Document findDispenses(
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
			String institution) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		List<StoredQueryArgument> arguments = createStoredQueryArguments(
				patientID,
				classCodes,
				typeCodes,
				practiceSettingCodes,
				creationDateTimeRange,
				serviceStartDateTimeRange,
				serviceStopDateTimeRange,
				healthcareFacilityTypeCodes,
				eventCodes,
				confidentialityCodes,
				authorPersons,
				formatCodes,
				institution,
				"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1");
		return createStoredQuery(
				"urn:uuid:ac79c7c7-f21b-4c88-ab81-57e4889e8758",
				RETURN_LEAFCLASS,
				arguments.toArray(new StoredQueryArgument[0]));
	}

	
	/**
	 * Same filters and checks as the other finders, with its own query id.
	 */
	public Document findMedicationAdministrations(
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
			String institution) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		List<StoredQueryArgument> arguments = createStoredQueryArguments(
				patientID,
				classCodes,
				typeCodes,
				practiceSettingCodes,
				creationDateTimeRange,
				serviceStartDateTimeRange,
				serviceStopDateTimeRange,
				healthcareFacilityTypeCodes,
				eventCodes,
				confidentialityCodes,
				authorPersons,
				formatCodes,
				institution,
				"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1");
		return createStoredQuery(
				"urn:uuid:fdbe8fb8-7b5c-4470-9383-8abc7135f462",
				RETURN_LEAFCLASS,
				arguments.toArray(new StoredQueryArgument[0]));
	}
	
	
	/**
	 * Same filters and checks as the other finders, with its own query id.
	 */
	public Document findPrescriptionsForValidation(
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
			String institution) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		List<StoredQueryArgument> arguments = createStoredQueryArguments(
				patientID,
				classCodes,
				typeCodes,
				practiceSettingCodes,
				creationDateTimeRange,
				serviceStartDateTimeRange,
				serviceStopDateTimeRange,
				healthcareFacilityTypeCodes,
				eventCodes,
				confidentialityCodes,
				authorPersons,
				formatCodes,
				institution,
				"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1");
		return createStoredQuery(
				"urn:uuid:c1a43b20-0254-102e-8469-a6af440562e8",
				RETURN_LEAFCLASS,
				arguments.toArray(new StoredQueryArgument[0]));
	}
	
	
	/**
	 * Same filters and checks as the other finders, with its own query id.
	 */
	public Document findPrescriptionsForDispense(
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
			String institution) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		List<StoredQueryArgument> arguments = createStoredQueryArguments(
				patientID,
				classCodes,
				typeCodes,
				practiceSettingCodes,
				creationDateTimeRange,
				serviceStartDateTimeRange,
				serviceStopDateTimeRange,
				healthcareFacilityTypeCodes,
				eventCodes,
				confidentialityCodes,
				authorPersons,
				formatCodes,
				institution,
				"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1");
		return createStoredQuery(
				"urn:uuid:c875eb9c-0254-102e-8469-a6af440562e8",
				RETURN_LEAFCLASS,
				arguments.toArray(new StoredQueryArgument[0]));
	}
	
	
	/**
	 * Differs from the other finders in both its query id and the entry-type value passed down.
	 */
	public Document findMedicationList(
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
			String institution) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		// This entry-type value appears only here; every other finder passes a shared one.
		List<StoredQueryArgument> arguments = createStoredQueryArguments(
				patientID,
				classCodes,
				typeCodes,
				practiceSettingCodes,
				creationDateTimeRange,
				serviceStartDateTimeRange,
				serviceStopDateTimeRange,
				healthcareFacilityTypeCodes,
				eventCodes,
				confidentialityCodes,
				authorPersons,
				formatCodes,
				institution,
				"urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248");
		return createStoredQuery(
				"urn:uuid:80ebbd83-53c1-4453-9860-349585962af6",
				RETURN_LEAFCLASS,
				arguments.toArray(new StoredQueryArgument[0]));
	}
	
	
	/**
	 * Validates the patient id and wraps it as a PatientId under the $XDSDocumentEntryPatientId
	 * name. It passes null for the reference id list, so no reference-id argument is built on this
	 * path.
	 */
	private List<StoredQueryArgument> createStoredQueryArguments(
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
			String institution,
			String entryType) throws MissingQueryArgumentException, ParserConfigurationException {
		// The check is on length only, so a whitespace-only id such as " " passes and is sent as
		// given.
		if (patientID == null || patientID.length() == 0)
			throw new MissingQueryArgumentException("Mandatory field patientID is undefined!");
		// Any exception thrown while building the arguments propagates unchanged to the finder and
		// then to its caller.
		List<StoredQueryArgument> arguments = createFindDocumentArguments(
				new PatientId("$XDSDocumentEntryPatientId", patientID),
				null,
				classCodes,
				typeCodes,
				practiceSettingCodes,
				creationDateTimeRange,
				serviceStartDateTimeRange,
				serviceStopDateTimeRange,
				healthcareFacilityTypeCodes,
				eventCodes,
				confidentialityCodes,
				authorPersons,
				formatCodes,
				institution,
				entryType
				);
		return arguments;
	}
	
	
	/**
	 * Returns a mutable list in a fixed order. The patient id comes first, then each supplied
	 * optional filter, then status and entry type last. For example, a call with patient id "123",
	 * one class-code schema, and a creation range with only a start date gives five arguments:
	 * PatientId, ClassCode, CreationTimeFrom, Status, Type.
	 */
	private List<StoredQueryArgument> createFindDocumentArguments(
			PatientId patientID,
			String[] referenceIdList,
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
			String institution,
			String entryType
		) throws MissingQueryArgumentException, DOMException, ParserConfigurationException {
		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// Added without a null check, so a null PatientId would become a null element of the list.
		arguments.add(patientID);
		// Both a null and an empty array count as absent, so no argument is created with zero
		// values.
		if (referenceIdList != null && referenceIdList.length != 0)
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryReferenceIdList", referenceIdList));
		// A code filter counts only if its code-schema array is non-null and non-empty; a
		// CodeQueryParameter with no schemas is treated the same as null. The same three-part test
		// guards every Classification below.
		if (classCodes != null && classCodes.getCodeSchema() != null && classCodes.getCodeSchema().length != 0)
			arguments.add(new Classification("$XDSDocumentEntryClassCode", classCodes));
		if (typeCodes != null && typeCodes.getCodeSchema() != null && typeCodes.getCodeSchema().length != 0)
			arguments.add(new Classification("$XDSDocumentEntryTypeCode", typeCodes));
		if (practiceSettingCodes != null && practiceSettingCodes.getCodeSchema() != null && practiceSettingCodes.getCodeSchema().length != 0)
			arguments.add(new Classification("$XDSDocumentEntryPracticeSettingCode", practiceSettingCodes));
		// The two bounds of each date range are checked on their own, so a range with only a start
		// yields just the "From" argument and an open-ended search.
		if (creationDateTimeRange != null && creationDateTimeRange.getDateFrom() != null)
			arguments.add(new DateTime("$XDSDocumentEntryCreationTimeFrom", creationDateTimeRange.getDateFrom()));
		if (creationDateTimeRange != null && creationDateTimeRange.getDateTo() != null)
			arguments.add(new DateTime("$XDSDocumentEntryCreationTimeTo", creationDateTimeRange.getDateTo()));
		if (serviceStartDateTimeRange != null && serviceStartDateTimeRange.getDateFrom() != null) 
			arguments.add(new DateTime("$XDSDocumentEntryServiceStartTimeFrom", serviceStartDateTimeRange.getDateFrom()));
		if (serviceStartDateTimeRange != null && serviceStartDateTimeRange.getDateTo() != null)
			arguments.add(new DateTime("$XDSDocumentEntryServiceStartTimeTo", serviceStartDateTimeRange.getDateTo()));
		if (serviceStopDateTimeRange != null && serviceStopDateTimeRange.getDateFrom() != null)
			arguments.add(new DateTime("$XDSDocumentEntryServiceStopTimeFrom", serviceStopDateTimeRange.getDateFrom()));
		if (serviceStopDateTimeRange != null && serviceStopDateTimeRange.getDateTo() != null)
			arguments.add(new DateTime("$XDSDocumentEntryServiceStopTimeTo", serviceStopDateTimeRange.getDateTo()));
		if (healthcareFacilityTypeCodes != null && healthcareFacilityTypeCodes.getCodeSchema() != null && healthcareFacilityTypeCodes.getCodeSchema().length != 0)
			arguments.add(new Classification("$XDSDocumentEntryHealthcareFacilityTypeCode", healthcareFacilityTypeCodes));
		if (eventCodes != null && eventCodes.getCodeSchema() != null && eventCodes.getCodeSchema().length != 0)
			arguments.add(new Classification("$XDSDocumentEntryEventCodeList", eventCodes));
		if (confidentialityCodes != null && confidentialityCodes.getCodeSchema() != null && confidentialityCodes.getCodeSchema().length != 0)
			arguments.add(new Classification("$XDSDocumentEntryConfidentialityCode", confidentialityCodes));
		// Author persons are passed as a plain multi-valued argument rather than a Classification.
		if (authorPersons != null && authorPersons.length != 0)
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryAuthorPerson", authorPersons));
		// Institution is added before the format code, so argument order here does not follow the
		// parameter order.
		if (institution != null && !institution.isEmpty())
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryAuthorInstitution", institution));
		if (formatCodes != null && formatCodes.getCodeSchema() != null && formatCodes.getCodeSchema().length != 0)
			arguments.add(new Classification("$XDSDocumentEntryFormatCode", formatCodes));
		// Added on every call, which limits every query built here to entries with the approved
		// status.
		arguments.add(new StoredQueryArgument("$XDSDocumentEntryStatus", "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"));
		// Added unconditionally with whatever entryType the caller gave. Both callers in this
		// class pass a fixed, non-empty value.
		arguments.add(new StoredQueryArgument("$XDSDocumentEntryType", entryType));
		return arguments;
	}
	
}
