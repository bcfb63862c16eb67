/*
 * Builds, once when the class loads, a static table of stored-query parameter definitions keyed by
 * query id. It also builds a flat list of every parameter name with a "$" prefix and a map from
 * code parameters to their scheme parameters. Each query's parameters are written as a flat string
 * array of triples (name, optionality code, multiplicity code). _initValues walks that array in
 * steps of three, hands each triple with its query id to queryFieldDef, and appends "$"+name to
 * v3QueryKeys. All state lives in public static fields that the two static blocks fill in textual
 * order, after the field initializers above them have run.
 */
package com.lanbelor.xds.utils.verify;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds no instance state; every member is static and is filled during class initialization.
 */
public class StoredQueryKeys {

	/**
	 * Gets one entry for each triple registered, across all queries, so a name such as
	 * MetadataLevel appears once for every query that lists it. Entries carry the same "$" prefix
	 * as the keys of CodeAndSchemesH. The field is public and not final, so the reference itself
	 * can be replaced from outside.
	 */
	public static Vector<String> v3QueryKeys = new Vector<String>();
    /**
     * Must be declared above the static blocks. Static initializers run top to bottom, and
     * _initValues would otherwise reach a container that is still null.
     */
    public static final QueryFieldDefContainer queryFieldDef = new QueryFieldDefContainer();
    
    /**
     * Precondition: multiv.length is a multiple of three, laid out as name, optionality,
     * multiplicity. With one or two strings left over, multiv[i+1] or multiv[i+2] goes out of
     * bounds, and during static initialization that fails loading of the whole class. An empty
     * array registers nothing.
     */
    private static void _initValues(String queryID, String multiv[]) {
        // For the 29-triple array registered first, i takes 0, 3, …, 84, and the last pass reads
        // indices 84 to 86, the XDSDocumentEntryAuthorPerson triple.
        for (int i=0 ; i<multiv.length; i+=3) {
            // Passes the bare name, while the next step adds the "$" prefix, so queryFieldDef and
            // v3QueryKeys hold the same parameter in two spellings.
            queryFieldDef.add(queryID,multiv[i],multiv[i+1], multiv[i+2]);
            v3QueryKeys.addElement("$"+multiv[i]);
        }
    }
    
	/**
	 * HashMap contains query parameter and its associated scheme parameter.
	 */
	public static HashMap<String,String> CodeAndSchemesH = new HashMap<String,String>();
	
	static {
		// Keys and values both carry the "$" prefix, matching v3QueryKeys entries rather than the
		// bare names given to queryFieldDef. Each of the nine scheme names is also declared as a
		// parameter in at least one query below, for example XDSFolderCodeListScheme in both
		// folder lists.
		CodeAndSchemesH.put("$XDSDocumentEntryClassCode","$XDSDocumentEntryClassCodeScheme");
		CodeAndSchemesH.put("$XDSDocumentEntryPracticeSettingCode","$XDSDocumentEntryPracticeSettingCodeScheme");
		CodeAndSchemesH.put("$XDSDocumentEntryHealthcareFacilityTypeCode","$XDSDocumentEntryHealthcareFacilityTypeCodeScheme");
		CodeAndSchemesH.put("$XDSDocumentEntryEventCodeList","$XDSDocumentEntryEventCodeListScheme");
		CodeAndSchemesH.put("$XDSDocumentEntryConfidentialityCode","$XDSDocumentEntryConfidentialityCodeScheme");
		CodeAndSchemesH.put("$XDSFolderCodeList","$XDSFolderCodeListScheme");
		CodeAndSchemesH.put("$XDSDocumentEntryFormatCode","$XDSDocumentEntryFormatCodeScheme");
		CodeAndSchemesH.put("$XDSDocumentEntryTypeCode","$XDSDocumentEntryTypeCodeScheme");
		CodeAndSchemesH.put("$XDSSubmissionSetContentType","$XDSSubmissionSetContentTypeScheme");

	}
	
	static { 

		// One id variable serves every registration. Each value is consumed by the _initValues
		// call that follows it as a separate String argument, so reassigning id later leaves
		// earlier entries alone.
		String id = "urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492";
		// The trailing comma after the last triple is legal Java and adds no element, so this
		// array holds 29 triples, 87 strings. Here XDSDocumentEntryPatientId is "R" with
		// multiplicity "-", and XDSDocumentEntryReferenceIdList is also "R".
		String [] multi = {
				// param name       , optionality,multiplicity
				"XDSDocumentEntryPatientId" , "R" ,  "-",
				"XDSDocumentEntryTypeCode" , "O" , "M",
				"XDSDocumentEntryTypeCodeScheme", "O" , "M",
				"XDSDocumentEntryClassCode" , "O" , "M",
				"XDSDocumentEntryClassCodeScheme", "O" , "M",
				"XDSDocumentEntryPracticeSettingCode" , "O" , "M",
				"XDSDocumentEntryPracticeSettingCodeScheme", "O" , "M",
				"XDSDocumentEntryCreationTimeFrom" , "O" , "S",
				"XDSDocumentEntryCreationTimeTo" , "O" , "S",
				"XDSDocumentEntryServiceStartTimeFrom" , "O" , "S",
				"XDSDocumentEntryServiceStartTimeTo" , "O" , "S",
				"XDSDocumentEntryServiceStopTimeFrom" , "O" , "S",
				"XDSDocumentEntryServiceStopTimeTo" , "O" , "S",
				"XDSDocumentEntryHealthcareFacilityTypeCode" , "O" , "M",
				"XDSDocumentEntryHealthcareFacilityTypeCodeScheme" , "O" , "M",
				"XDSDocumentEntryEventCodeList" , "O" , "M",
				"XDSDocumentEntryEventCodeListScheme" , "O" , "M",
				"XDSDocumentEntryConfidentialityCode" , "O" , "M",
				"XDSDocumentEntryConfidentialityCodeScheme" , "O" , "M",
				"XDSDocumentEntryFormatCode" , "O" , "M",
				"XDSDocumentEntryFormatCodeScheme" , "O" , "M",
				"XDSDocumentEntryStatus", "R" , "M",
				"XDSDocumentEntryType" , "O" , "M",
				"XDSDocumentEntryDocumentAvailability" , "O" , "M",
				"MetadataLevel", "O" , "S",
				"sort_desc" ,  "O" , "S",
				"sort_asc" ,  "O" , "S",
				"XDSDocumentEntryReferenceIdList", "R", "M",
                "XDSDocumentEntryAuthorPerson", "O" , "M",
		};
		_initValues(id, multi);

		id = "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94ebb9f";
		// Same parameters as the first list with two differences: the first triple names
		// XDSDocumentEntrySourcePatientId, and XDSDocumentEntryReferenceIdList is "O" instead of
		// "R". Its place in the list also moves, which only changes the order in which triples are
		// handed over.
		String [] multi9 = {
				// param name       , optionality,multiplicity
				"XDSDocumentEntrySourcePatientId" , "R" ,  "-",
				"XDSDocumentEntryTypeCode" , "O" , "M",
				"XDSDocumentEntryTypeCodeScheme", "O" , "M",
				"XDSDocumentEntryClassCode" , "O" , "M",
				"XDSDocumentEntryClassCodeScheme", "O" , "M",
				"XDSDocumentEntryPracticeSettingCode" , "O" , "M",
				"XDSDocumentEntryPracticeSettingCodeScheme", "O" , "M",
				"XDSDocumentEntryCreationTimeFrom" , "O" , "S",
				"XDSDocumentEntryCreationTimeTo" , "O" , "S",
				"XDSDocumentEntryServiceStartTimeFrom" , "O" , "S",
				"XDSDocumentEntryServiceStartTimeTo" , "O" , "S",
				"XDSDocumentEntryServiceStopTimeFrom" , "O" , "S",
				"XDSDocumentEntryServiceStopTimeTo" , "O" , "S",
				"XDSDocumentEntryHealthcareFacilityTypeCode" , "O" , "M",
				"XDSDocumentEntryHealthcareFacilityTypeCodeScheme" , "O" , "M",
				"XDSDocumentEntryEventCodeList" , "O" , "M",
				"XDSDocumentEntryEventCodeListScheme" , "O" , "M",
				"XDSDocumentEntryConfidentialityCode" , "O" , "M",
				"XDSDocumentEntryConfidentialityCodeScheme" , "O" , "M",
				"XDSDocumentEntryFormatCode" , "O" , "M",
				"XDSDocumentEntryFormatCodeScheme" , "O" , "M",
				"XDSDocumentEntryStatus", "R" , "M",
				"XDSDocumentEntryType" , "O" , "M",
				"XDSDocumentEntryDocumentAvailability" , "O" , "M",
				"MetadataLevel", "O" , "S",
				"XDSDocumentEntryReferenceIdList", "O", "M",
				"sort_desc" ,  "O" , "S",
				"sort_asc" ,  "O" , "S",
                "XDSDocumentEntryAuthorPerson", "O" , "M",
		};
		_initValues(id, multi9);

		
		id = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
		// Matches the first list except that XDSDocumentEntryReferenceIdList is "O". The next
		// array repeats it triple for triple under another id.
		String [] multi20 = {
				// param name       , optionality,multiplicity
				"XDSDocumentEntryPatientId" , "R" ,  "-",
				"XDSDocumentEntryTypeCode" , "O" , "M",
				"XDSDocumentEntryTypeCodeScheme", "O" , "M",
				"XDSDocumentEntryClassCode" , "O" , "M",
				"XDSDocumentEntryClassCodeScheme", "O" , "M",
				"XDSDocumentEntryPracticeSettingCode" , "O" , "M",
				"XDSDocumentEntryPracticeSettingCodeScheme", "O" , "M",
				"XDSDocumentEntryCreationTimeFrom" , "O" , "S",
				"XDSDocumentEntryCreationTimeTo" , "O" , "S",
				"XDSDocumentEntryServiceStartTimeFrom" , "O" , "S",
				"XDSDocumentEntryServiceStartTimeTo" , "O" , "S",
				"XDSDocumentEntryServiceStopTimeFrom" , "O" , "S",
				"XDSDocumentEntryServiceStopTimeTo" , "O" , "S",
				"XDSDocumentEntryHealthcareFacilityTypeCode" , "O" , "M",
				"XDSDocumentEntryHealthcareFacilityTypeCodeScheme" , "O" , "M",
				"XDSDocumentEntryEventCodeList" , "O" , "M",
				"XDSDocumentEntryEventCodeListScheme" , "O" , "M",
				"XDSDocumentEntryConfidentialityCode" , "O" , "M",
				"XDSDocumentEntryConfidentialityCodeScheme" , "O" , "M",
				"XDSDocumentEntryFormatCode" , "O" , "M",
				"XDSDocumentEntryFormatCodeScheme" , "O" , "M",
				"XDSDocumentEntryStatus", "R" , "M",
				"XDSDocumentEntryType" , "O" , "M",
				"XDSDocumentEntryDocumentAvailability" , "O" , "M",
				"MetadataLevel", "O" , "S",
				"XDSDocumentEntryReferenceIdList", "O", "M",
				"sort_desc" ,  "O" , "S",
				"sort_asc" ,  "O" , "S",
                "XDSDocumentEntryAuthorPerson", "O" , "M",
		};
		_initValues(id, multi20);


        id = "urn:uuid:aa2332d0-f8fe-11e0-be50-0800200c9a66";
        // A separate array with the same contents as the previous one, so editing either list
        // changes only its own query.
        String [] multi20i = {
                // param name       , optionality,multiplicity
                "XDSDocumentEntryPatientId" , "R" ,  "-",
                "XDSDocumentEntryTypeCode" , "O" , "M",
                "XDSDocumentEntryTypeCodeScheme", "O" , "M",
                "XDSDocumentEntryClassCode" , "O" , "M",
                "XDSDocumentEntryClassCodeScheme", "O" , "M",
                "XDSDocumentEntryPracticeSettingCode" , "O" , "M",
                "XDSDocumentEntryPracticeSettingCodeScheme", "O" , "M",
                "XDSDocumentEntryCreationTimeFrom" , "O" , "S",
                "XDSDocumentEntryCreationTimeTo" , "O" , "S",
                "XDSDocumentEntryServiceStartTimeFrom" , "O" , "S",
                "XDSDocumentEntryServiceStartTimeTo" , "O" , "S",
                "XDSDocumentEntryServiceStopTimeFrom" , "O" , "S",
                "XDSDocumentEntryServiceStopTimeTo" , "O" , "S",
                "XDSDocumentEntryHealthcareFacilityTypeCode" , "O" , "M",
                "XDSDocumentEntryHealthcareFacilityTypeCodeScheme" , "O" , "M",
                "XDSDocumentEntryEventCodeList" , "O" , "M",
                "XDSDocumentEntryEventCodeListScheme" , "O" , "M",
                "XDSDocumentEntryConfidentialityCode" , "O" , "M",
                "XDSDocumentEntryConfidentialityCodeScheme" , "O" , "M",
                "XDSDocumentEntryFormatCode" , "O" , "M",
                "XDSDocumentEntryFormatCodeScheme" , "O" , "M",
                "XDSDocumentEntryStatus", "R" , "M",
                "XDSDocumentEntryType" , "O" , "M",
                "XDSDocumentEntryDocumentAvailability" , "O" , "M",
                "MetadataLevel", "O" , "S",
                "XDSDocumentEntryReferenceIdList", "O", "M",
                "sort_desc" ,  "O" , "S",
                "sort_asc" ,  "O" , "S",
                "XDSDocumentEntryAuthorPerson", "O" , "M",
        };
        _initValues(id, multi20i);

		id = "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f";
		// Differs from the first list in two triples. XDSDocumentEntryPatientId is "O" with "M"
		// instead of "R" with "-", and XDSDocumentEntryReferenceIdList is "O".
		String [] multiMPQ = {
				// param name       , optionality,multiplicity
				"XDSDocumentEntryPatientId" , "O" ,  "M",
				"XDSDocumentEntryTypeCode" , "O" , "M",
				"XDSDocumentEntryTypeCodeScheme", "O" , "M",
				"XDSDocumentEntryClassCode" , "O" , "M",
				"XDSDocumentEntryClassCodeScheme", "O" , "M",
				"XDSDocumentEntryPracticeSettingCode" , "O" , "M",
				"XDSDocumentEntryPracticeSettingCodeScheme", "O" , "M",
				"XDSDocumentEntryCreationTimeFrom" , "O" , "S",
				"XDSDocumentEntryCreationTimeTo" , "O" , "S",
				"XDSDocumentEntryServiceStartTimeFrom" , "O" , "S",
				"XDSDocumentEntryServiceStartTimeTo" , "O" , "S",
				"XDSDocumentEntryServiceStopTimeFrom" , "O" , "S",
				"XDSDocumentEntryServiceStopTimeTo" , "O" , "S",
				"XDSDocumentEntryHealthcareFacilityTypeCode" , "O" , "M",
				"XDSDocumentEntryHealthcareFacilityTypeCodeScheme" , "O" , "M",
				"XDSDocumentEntryEventCodeList" , "O" , "M",
				"XDSDocumentEntryEventCodeListScheme" , "O" , "M",
				"XDSDocumentEntryConfidentialityCode" , "O" , "M",
				"XDSDocumentEntryConfidentialityCodeScheme" , "O" , "M",
				"XDSDocumentEntryFormatCode" , "O" , "M",
				"XDSDocumentEntryFormatCodeScheme" , "O" , "M",
				"XDSDocumentEntryStatus", "R" , "M",
				"XDSDocumentEntryType" , "O" , "M",
				"XDSDocumentEntryDocumentAvailability" , "O" , "M",
				"MetadataLevel", "O" , "S",
				"sort_desc" ,  "O" , "S",
				"sort_asc" ,  "O" , "S",
				"XDSDocumentEntryReferenceIdList", "O", "M",
                "XDSDocumentEntryAuthorPerson", "O" , "M",
		};
		// The same array is registered under three ids. queryFieldDef receives its 29 triples
		// three times, and v3QueryKeys grows by 87 entries from these three calls alone.
		_initValues(id, multiMPQ);
		// Passed as a literal rather than through id, so id still holds the value set for the
		// first of the three calls.
		_initValues("urn:uuid:1191642d-86c4-42d8-b784-f95445f9f0d5", multiMPQ);
		_initValues("urn:uuid:query_mpq", multiMPQ);

		id = "urn:uuid:4860dfa4-f987-4287-a8db-f82a08fc9c26";
		// A single triple, so the loop in _initValues runs once, with i = 0.
		String [] multi19 = {
				// param name       , optionality,multiplicity
				"XDSDocumentEntryReferenceIdList" , "R" ,  "M"
		};
		_initValues(id, multi19);

		{
			// The inner braces only scope multii. id is the outer variable and keeps this value
			// until it is reassigned below. Unlike the other ids, this string is not in urn:uuid:
			// form.
			id = "urn_uuid_HALLO";
			// Has no ReferenceIdList or sort triples, and ends with two XDSSubmissionSet
			// submission-time bounds. XDSDocumentEntryPatientId is "O" with "S".
			String [] multii = {
					// param name       , optionality,multiplicity
					"XDSDocumentEntryPatientId" , "O" ,  "S",
					"XDSDocumentEntryTypeCode" , "O" , "M",
					"XDSDocumentEntryTypeCodeScheme", "O" , "M",
					"XDSDocumentEntryClassCode" , "O" , "M",
					"XDSDocumentEntryClassCodeScheme", "O" , "M",
					"XDSDocumentEntryPracticeSettingCode" , "O" , "M",
					"XDSDocumentEntryPracticeSettingCodeScheme", "O" , "M",
					"XDSDocumentEntryCreationTimeFrom" , "O" , "S",
					"XDSDocumentEntryCreationTimeTo" , "O" , "S",
					"XDSDocumentEntryServiceStartTimeFrom" , "O" , "S",
					"XDSDocumentEntryServiceStartTimeTo" , "O" , "S",
					"XDSDocumentEntryServiceStopTimeFrom" , "O" , "S",
					"XDSDocumentEntryServiceStopTimeTo" , "O" , "S",
					"XDSDocumentEntryHealthcareFacilityTypeCode" , "O" , "M",
					"XDSDocumentEntryHealthcareFacilityTypeCodeScheme" , "O" , "M",
					"XDSDocumentEntryEventCodeList" , "O" , "M",
					"XDSDocumentEntryEventCodeListScheme" , "O" , "M",
					"XDSDocumentEntryConfidentialityCode" , "O" , "M",
					"XDSDocumentEntryConfidentialityCodeScheme" , "O" , "M",
					"XDSDocumentEntryFormatCode" , "O" , "M",
					"XDSDocumentEntryFormatCodeScheme" , "O" , "M",
					"XDSDocumentEntryStatus", "R" , "M",
					"XDSDocumentEntryType" , "O" , "M",
					"XDSDocumentEntryDocumentAvailability" , "O" , "M",
					"MetadataLevel", "O" , "S",
                    "XDSDocumentEntryAuthorPerson","O" ,"M",
                    "XDSSubmissionSetSubmissionTimeFrom" , "O" , "S",
                    "XDSSubmissionSetSubmissionTimeTo" , "O" , "S",
            };
			_initValues(id, multii);
		}

		id = "urn:uuid:5BE09E2B-47E3-40AF-8F1E-7D84A9461E1F";
		// Starts with eight XDSSubmissionSet triples, where both submission-time bounds are "R".
		// They are followed by the document-entry triples of the previous list, minus its two
		// submission-time bounds, so no name occurs twice within this array.
		String [] multii2 = {
				// param name       , optionality,multiplicity
				"XDSSubmissionSetPatientId",  "O",  "S",
				"XDSSubmissionSetSourceId",  "O",  "M",
				"XDSSubmissionSetSubmissionTimeFrom",  "R",  "S",
				"XDSSubmissionSetSubmissionTimeTo",   "R",  "S",
				"XDSSubmissionSetAuthorPerson",   "O",  "S",
				"XDSSubmissionSetContentType",   "O",  "M",
				"XDSSubmissionSetContentTypeScheme",   "O",  "M",
				"XDSSubmissionSetStatus",  "O",  "M",


				// param name       , optionality,multiplicity
				"XDSDocumentEntryPatientId" , "O" ,  "S",
				"XDSDocumentEntryTypeCode" , "O" , "M",
				"XDSDocumentEntryTypeCodeScheme", "O" , "M",
				"XDSDocumentEntryClassCode" , "O" , "M",
				"XDSDocumentEntryClassCodeScheme", "O" , "M",
				"XDSDocumentEntryPracticeSettingCode" , "O" , "M",
				"XDSDocumentEntryPracticeSettingCodeScheme", "O" , "M",
				"XDSDocumentEntryCreationTimeFrom" , "O" , "S",
				"XDSDocumentEntryCreationTimeTo" , "O" , "S",
				"XDSDocumentEntryServiceStartTimeFrom" , "O" , "S",
				"XDSDocumentEntryServiceStartTimeTo" , "O" , "S",
				"XDSDocumentEntryServiceStopTimeFrom" , "O" , "S",
				"XDSDocumentEntryServiceStopTimeTo" , "O" , "S",
				"XDSDocumentEntryHealthcareFacilityTypeCode" , "O" , "M",
				"XDSDocumentEntryHealthcareFacilityTypeCodeScheme" , "O" , "M",
				"XDSDocumentEntryEventCodeList" , "O" , "M",
				"XDSDocumentEntryEventCodeListScheme" , "O" , "M",
				"XDSDocumentEntryConfidentialityCode" , "O" , "M",
				"XDSDocumentEntryConfidentialityCodeScheme" , "O" , "M",
				"XDSDocumentEntryFormatCode" , "O" , "M",
				"XDSDocumentEntryFormatCodeScheme" , "O" , "M",
				"XDSDocumentEntryStatus", "R" , "M",
				"XDSDocumentEntryType" , "O" , "M",
				"XDSDocumentEntryDocumentAvailability" , "O" , "M",
				"MetadataLevel", "O" , "S",
                "XDSDocumentEntryAuthorPerson","O" ,"M",
        };

		// Registers 35 triples, the most of any single call here.
		_initValues(id, multii2);



		id = "urn:uuid:868cad3d-ec09-4565-b66c-1be10d034399";
		// Every triple is "O", so no parameter is marked "R" for this id. XDSSubmissionSetSourceId
		// is "S" here but "M" in the lists before and after.
		String [] multi6= {
				// param name       , optionality,multiplicity
				"XDSSubmissionSetPatientId" , "O" ,  "M",
				"XDSSubmissionSetSourceId" , "O" , "S",
				"XDSSubmissionSetSubmissionTimeFrom" , "O" , "S",
				"XDSSubmissionSetSubmissionTimeTo" , "O" , "S",
				"sort_desc" , "O" , "S",
				"sort_asc" , "O" , "S",
                "XDSSubmissionSetAuthorPerson" , "O" , "M",
                "XDSSubmissionSetIntendedRecipient" , "O" , "M",
        };
		_initValues(id, multi6);

		id = "urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9";
		// XDSSubmissionSetPatientId and XDSSubmissionSetStatus are the two "R" triples, and the
		// patient id is the only one with multiplicity "-".
		String [] multi7= {
				// param name       , optionality,multiplicity
				"XDSSubmissionSetPatientId" , "R" ,  "-",
				"XDSSubmissionSetSourceId" , "O" , "M",
				"XDSSubmissionSetSubmissionTimeFrom" , "O" , "S",
				"XDSSubmissionSetSubmissionTimeTo" , "O" , "S",
                "XDSSubmissionSetAuthorPerson" , "O" , "S",
                "XDSSubmissionSetContentType" , "O" , "M",
                "XDSSubmissionSetContentTypeScheme" , "O" , "M",
				"sort_desc" , "O" , "S",
				"sort_asc" , "O" , "S",
				"XDSSubmissionSetStatus","R" , "M",
        };
		_initValues(id, multi7);

		id = "urn:uuid:958f3006-baad-4929-a4de-ff1114824431";
		// XDSFolderPatientId and XDSFolderStatus are "R", and the code list and its scheme are
		// "O". The next list inverts this: the code list and scheme become "R", and the patient id
		// becomes "O" with "M".
		String [] multi8= {

				// param name       , optionality,multiplicity
				"XDSFolderPatientId" , "R" ,  "-",
				"XDSFolderLastUpdateTimeFrom" , "O" , "S",
				"XDSFolderLastUpdateTimeTo" , "O" , "S",
				"XDSFolderCodeList" , "O" , "M",
				"XDSFolderCodeListScheme" , "O" , "M",
				"MetadataLevel", "O" , "S",
				"sort_desc" ,  "O" , "S",
				"sort_asc" ,  "O" , "S",
				"XDSFolderStatus" , "R" , "M",
		};
		_initValues(id, multi8);

		id = "urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df";
		String [] multi10 = {
				// param name       , optionality,multiplicity
				"XDSFolderPatientId" , "O" ,  "M",
				"XDSFolderLastUpdateTimeFrom" , "O" , "S",
				"XDSFolderLastUpdateTimeTo" , "O" , "S",
				"XDSFolderCodeList" , "R" , "M",
				"XDSFolderCodeListScheme" , "R" , "M",
				"MetadataLevel", "O" , "S",
				"sort_desc" ,  "O" , "S",
				"sort_asc" ,  "O" , "S",
				"XDSFolderStatus" , "R" , "M",
		};
		_initValues(id, multi10);

		id = "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3";
		// The first name is written "patientId", without an XDS prefix, so it is registered as is
		// and listed as "$patientId". The status parameters for document entries, submission sets
		// and folders are all "R".
		String [] multi11 = {
				// param name       , optionality,multiplicity
				"patientId" , "R" ,  "-",
				"XDSDocumentEntryStatus" ,  "R" ,  "M",
				"XDSSubmissionSetStatus" ,  "R" ,  "M",
				"XDSFolderStatus" ,  "R" ,  "M",
				"XDSDocumentEntryFormatCode" , "O" , "M",
				"XDSDocumentEntryFormatCodeScheme" , "O" , "M",
				"XDSDocumentEntryConfidentialityCode" , "O" , "M",
				"XDSAssociationStatus" , "O" , "M",
				"MetadataLevel",  "O" ,  "S",
				"XDSDocumentEntryType" ,  "O" ,  "M",
				"OwnDocumentSetId" ,  "O" ,  "M",
				"XDSDocumentEntryConfidentialityCodeScheme" ,  "O" ,  "M"
		};
		_initValues(id, multi11);

		id = "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";
		// All four triples are "O", so no parameter is marked "R" for this id.
		String [] multi12 = {
				// param name       , optionality,multiplicity
				"XDSDocumentEntryEntryUUID" , "O" ,  "M",
				"XDSDocumentEntryUniqueId" , "O" ,  "M",
				"MetadataLevel",  "O" ,  "S",
				"XDSDocumentEntryLogicalID" ,  "O" ,  "M"
		};
		_initValues(id, multi12);

		// Reassigns multi12 to a fresh one-triple array. The earlier call handed its strings over
		// one by one, so that registration is unaffected. XDSDocumentEntryEntryUUID is "O" in the
		// earlier array and "R" here.
		multi12 = new String [] {
				"XDSDocumentEntryEntryUUID" , "R" ,  "M"
		};
		// Uses a literal id, so id keeps the value set before the previous call.
		_initValues("urn:uuid:store_mpq", multi12);

		id = "urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4";
		// Folder counterpart of the document-entry lookup list above, with every triple "O".
		String [] multi13 = {
				// param name       , optionality,multiplicity
				"XDSFolderEntryUUID" , "O" ,  "M",
				"XDSFolderUniqueId" , "O" ,  "M",
				"MetadataLevel",  "O" ,  "S",
				"XDSFolderLogicalID" ,  "O" ,  "M"
		};
		_initValues(id, multi13);

		id = "urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155";
		// uuid, which has no XDS prefix, is the only "R" triple, with multiplicity "M".
		String [] multi14 = {
				// param name       , optionality,multiplicity
				"uuid" , "R" ,  "M",
				"MetadataLevel",  "O" ,  "S",
				"XDSAssociationStatus" ,  "O" ,  "M"
		};
		_initValues(id, multi14);

		id = "urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a";
		// All triples are "O". MetadataLevel comes last here, which only changes the order of the
		// entries handed over.
		String [] multi15 = {
				// param name       , optionality,multiplicity
				"XDSDocumentEntryEntryUUID" , "O" ,  "M",
				"XDSDocumentEntryUniqueId" ,  "O" ,  "M",
				"XDSAssociationStatus" ,  "O" ,  "M",
				"MetadataLevel",  "O" ,  "S"
		};
		_initValues(id, multi15);

		id = "urn:uuid:51224314-5390-4169-9b91-b1980040715a";
		// Same two leading triples as the uuid list above, without the association status.
		String [] multi16 = {
				// param name       , optionality,multiplicity
				"uuid" , "R" ,  "M",
				"MetadataLevel",  "O" ,  "S"
		};
		_initValues(id, multi16);

		id = "urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83";
		// XDSSubmissionSetEntryUUID and XDSSubmissionSetUniqueId are both "O" with "S". None of
		// these eight triples is "R".
		String [] multi17 = {
				// param name       , optionality,multiplicity
				"XDSSubmissionSetEntryUUID", "O" , "S",
				"XDSSubmissionSetUniqueId" , "O" ,  "S",
				"XDSDocumentEntryFormatCode" , "O" , "M",
				"XDSDocumentEntryFormatCodeScheme" , "O" , "M",
				"XDSDocumentEntryConfidentialityCode" , "O" , "M",
				"XDSDocumentEntryConfidentialityCodeScheme" , "O" , "M",
				"XDSDocumentEntryType" ,  "O" ,  "M",
				"MetadataLevel",  "O" ,  "S",
		};
		_initValues(id, multi17);

		id = "urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7";
		// Folder counterpart of the previous list with an added XDSAssociationStatus triple. The
		// folder entry id and unique id are "S", unlike the "M" they have in the folder lookup
		// list.
		String  [] multi18 = {
				// param name       , optionality,multiplicity
				"XDSFolderEntryUUID" , "O" , "S",
				"XDSFolderUniqueId" , "O" ,  "S",
				"XDSDocumentEntryFormatCode" , "O" , "M",
				"XDSDocumentEntryFormatCodeScheme" , "O" , "M",
				"XDSDocumentEntryConfidentialityCode" , "O" , "M",
				"XDSDocumentEntryConfidentialityCodeScheme" , "O" , "M",
				"XDSAssociationStatus" , "O" , "M",
				"XDSDocumentEntryType" ,  "O" ,  "M",
				"MetadataLevel",  "O" ,  "S",
		};
		_initValues(id, multi18);

		id = "urn:uuid:10cae35a-c7f9-4cf5-b61e-fc3278ffb578";
		// XDSDocumentEntryEntryUUID and XDSDocumentEntryUniqueId are "S" here, while the earlier
		// document-entry lookup lists give them "M".
		String  [] multi19x = {
				// param name       , optionality,multiplicity
				"XDSDocumentEntryEntryUUID" , "O" , "S",
				"XDSDocumentEntryUniqueId" , "O" ,  "S",
				"XDSAssociationStatus" , "O" , "M",
				"MetadataLevel",  "O" ,  "S",
		};
		_initValues(id, multi19x);

		id = "urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6";
		// AssociationTypes is the only "R" triple and carries no XDS prefix. The document-entry id
		// pair is "S" as in the previous list.
		String  [] multi20x = {
				// param name       , optionality,multiplicity
				"XDSDocumentEntryEntryUUID" , "O" , "S",
				"XDSDocumentEntryUniqueId" , "O" ,  "S",
				"AssociationTypes" , "R" ,  "M",
				"XDSAssociationStatus" , "O" , "M",
				"XDSDocumentEntryType" ,  "O" ,  "M",
				"MetadataLevel",  "O" ,  "S",
		};
		// Last registration. Once this block completes, nothing in this class modifies the three
		// tables again.
		_initValues(id, multi20x);

	}
}
