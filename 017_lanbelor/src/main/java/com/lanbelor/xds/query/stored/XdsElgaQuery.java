/*
 * Builds the XML stored-query document for a find-by-submission request from up to twenty filter
 * values. It first rejects a missing patient ID or a missing submission time bound. It then adds
 * one argument per supplied filter to a list in a fixed order and passes that list, with a fixed
 * query URN and the return type LeafClass, to the inherited createStoredQuery. A single instance
 * is created lazily through getInstance and reused, and it holds no state of its own.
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

public class XdsElgaQuery extends XdsStoredQueryCreator {

	/**
	 * Declared volatile so that a thread reading a non-null value in the unsynchronized first
	 * check sees a fully constructed object.
	 */
	private static volatile XdsElgaQuery instance = null;

	/**
	 * The lock is taken only while the instance is still null. The second check inside the lock
	 * stops two threads that both saw null from each creating an instance.
	 */
	public static XdsElgaQuery getInstance() {
		if (instance == null) {
			synchronized (XdsDocumentEntryQuery.class) {
				if (instance == null) {
					try {
						instance = new XdsElgaQuery();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

		return instance;
	}

	/**
	 * The constructor is private, so getInstance is the only way to obtain an object.
	 */
	private XdsElgaQuery() {
	}

	public Document findDocumentsBySubmission(String patientID,
			CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
			CodeQueryParameter practiceSettingCodes,
			DateTimeRange creationDateTimeRange,
			DateTimeRange serviceStartDateTimeRange,
			DateTimeRange serviceStopDateTimeRange,
			CodeQueryParameter healthcareFacilityTypeCodes,
			CodeQueryParameter eventCodes,
			CodeQueryParameter confidentialityCodes,
			String[] documentAuthorPersons, CodeQueryParameter formatCodes,
			String[] status, String[] availability, String metadataLevel,
			String[] type, String[] sourceIDs,
			DateTimeRange submissionDateTimeRange,
			String submissionAuthorPerson, CodeQueryParameter contentTypeCodes)
			throws MissingQueryArgumentException, DOMException,
			ParserConfigurationException {
		// An empty string counts as missing. The check runs before the argument list is built, so
		// a rejected call creates nothing.
		if (patientID == null || patientID.length() == 0) {
			throw new MissingQueryArgumentException(
					"Mandatory field patientID is undefined!");
		}

		// Both submission bounds are mandatory and must be non-empty. A range with only dateFrom
		// set passes this check and then fails the next one with the submissionTimeTo message.
		if (submissionDateTimeRange == null
				|| submissionDateTimeRange.getDateFrom() == null
				|| submissionDateTimeRange.getDateFrom().isEmpty()) {
			throw new MissingQueryArgumentException(
					"Mandatory field submissionTimeFrom is undefined!");
		}

		if (submissionDateTimeRange == null
				|| submissionDateTimeRange.getDateTo() == null
				|| submissionDateTimeRange.getDateTo().isEmpty()) {
			throw new MissingQueryArgumentException(
					"Mandatory field submissionTimeTo is undefined!");
		}

		List<StoredQueryArgument> arguments = new ArrayList<StoredQueryArgument>();
		// The same patient ID fills both the document-entry patient argument and the
		// submission-set patient argument.
		arguments.add(new PatientId("$XDSDocumentEntryPatientId", patientID));
		arguments
				.add(new PatientId("$XDSSubmissionSetPatientId", patientID));

		// A code filter is added only when its code schema array is non-null and non-empty, so a
		// CodeQueryParameter with an empty array is treated like null.
		if (classCodes != null && classCodes.getCodeSchema() != null
				&& classCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryClassCode",
					classCodes));
		}

		if (typeCodes != null && typeCodes.getCodeSchema() != null
				&& typeCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryTypeCode",
					typeCodes));
		}

		if (practiceSettingCodes != null
				&& practiceSettingCodes.getCodeSchema() != null
				&& practiceSettingCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification(
					"$XDSDocumentEntryPracticeSettingCode", practiceSettingCodes));
		}

		// These date bounds are checked only for null, so, unlike the submission bounds, an empty
		// string here still produces an argument. Each bound is independent: a range with only
		// dateTo set yields just the To argument.
		if (creationDateTimeRange != null 
				&& creationDateTimeRange.getDateFrom() != null) {
			arguments.add(new DateTime("$XDSDocumentEntryCreationTimeFrom",
					creationDateTimeRange.getDateFrom()));
		}

		if (creationDateTimeRange != null
				&& creationDateTimeRange.getDateTo() != null) {
			arguments.add(new DateTime("$XDSDocumentEntryCreationTimeTo",
					creationDateTimeRange.getDateTo()));
		}

		if (serviceStartDateTimeRange != null
				&& serviceStartDateTimeRange.getDateFrom() != null) {
			arguments.add(new DateTime("$XDSDocumentEntryServiceStartTimeFrom",
					serviceStartDateTimeRange.getDateFrom()));
		}

		if (serviceStartDateTimeRange != null
				&& serviceStartDateTimeRange.getDateTo() != null) {

			arguments.add(new DateTime("$XDSDocumentEntryServiceStartTimeTo",
					serviceStartDateTimeRange.getDateTo()));
		}

		if (serviceStopDateTimeRange != null
				&& serviceStopDateTimeRange.getDateFrom() != null) {

			arguments.add(new DateTime("$XDSDocumentEntryServiceStopTimeFrom",
					serviceStopDateTimeRange.getDateFrom()));
		}

		if (serviceStopDateTimeRange != null
				&& serviceStopDateTimeRange.getDateTo() != null) {

			arguments.add(new DateTime("$XDSDocumentEntryServiceStopTimeTo",
					serviceStopDateTimeRange.getDateTo()));
		}

		if (healthcareFacilityTypeCodes != null
				&& healthcareFacilityTypeCodes.getCodeSchema() != null
				&& healthcareFacilityTypeCodes.getCodeSchema().length != 0) {

			arguments.add(new Classification(
					"$XDSDocumentEntryHealthcareFacilityTypeCode",
					healthcareFacilityTypeCodes));
		}

		if (eventCodes != null && eventCodes.getCodeSchema() != null
				&& eventCodes.getCodeSchema().length != 0) {

			arguments.add(new Classification(
					"$XDSDocumentEntryEventCodeList", eventCodes));
		}

		if (confidentialityCodes != null
				&& confidentialityCodes.getCodeSchema() != null
				&& confidentialityCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification(
					"$XDSDocumentEntryConfidentialityCode",
					confidentialityCodes));
		}

		// Author persons are passed as a plain string array argument rather than as a
		// classification.
		if (documentAuthorPersons != null
				&& documentAuthorPersons.length != 0) {
			arguments.add(new StoredQueryArgument(
					"$XDSDocumentEntryAuthorPerson", documentAuthorPersons));
		}

		if (formatCodes != null && formatCodes.getCodeSchema() != null
				&& formatCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification("$XDSDocumentEntryFormatCode",
					formatCodes));
		}

		// Status values pass through the inherited mapStatus before being added, while the other
		// string arrays go in unchanged.
		if (status != null && status.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryStatus",
					mapStatus(status)));
		}

		if (availability != null && availability.length != 0) {
			arguments.add(new StoredQueryArgument(
					"$XDSDocumentEntryDocumentAvailability", availability));
		}

		// The metadata level argument is always present. A null value becomes "2", and any other
		// string, even an empty one, is passed as given.
		if (metadataLevel != null) {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number(
					"$MetadataLevel", metadataLevel));
		} else {
			arguments.add(new com.lanbelor.xds.query.stored.parameter.Number(
					"$MetadataLevel", "2"));
		}

		if (type != null && type.length != 0) {
			arguments.add(new StoredQueryArgument("$XDSDocumentEntryType",
					type));
		}

		if (sourceIDs != null && sourceIDs.length != 0) {
			arguments.add(new StoredQueryArgument(
					"$XDSSubmissionSetSourceId", sourceIDs));
		}

		// The checks at the top guarantee that both submission bounds are non-null here, so these
		// two arguments are always added.
		if (submissionDateTimeRange != null
				&& submissionDateTimeRange.getDateFrom() != null) {

			arguments.add(new DateTime("$XDSSubmissionSetSubmissionTimeFrom",
					submissionDateTimeRange.getDateFrom()));
		}

		if (submissionDateTimeRange != null
				&& submissionDateTimeRange.getDateTo() != null) {

			arguments.add(new DateTime("$XDSSubmissionSetSubmissionTimeTo",
					submissionDateTimeRange.getDateTo()));
		}

		// Unlike the array filters, the submission author is a single string, and an empty one is
		// skipped.
		if (submissionAuthorPerson != null
				&& submissionAuthorPerson.length() != 0) {
			arguments.add(new StoredQueryArgument(
					"$XDSSubmissionSetAuthorPerson", submissionAuthorPerson));
		}

		if (contentTypeCodes != null
				&& contentTypeCodes.getCodeSchema() != null
				&& contentTypeCodes.getCodeSchema().length != 0) {
			arguments.add(new Classification(
					"$XDSSubmissionSetContentType", contentTypeCodes));
		}

		// The arguments appear in the list in the order of the checks above, and the URN and
		// LeafClass are the same for every call.
		return createStoredQuery(
				"urn:uuid:5BE09E2B-47E3-40AF-8F1E-7D84A9461E1F", "LeafClass",
				arguments.toArray(new StoredQueryArgument[0]));
	}
}
