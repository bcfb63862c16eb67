/*
 * Holds the fixed identifier strings used in registry metadata: urn:uuid values for document
 * entry, submission set, folder and code attributes, association types and relation codes, ebXML
 * status and response status URNs, and stored query ids. Callers use the constants directly. Three
 * static helpers work over them: getQueryNameForQueryID maps a stored query id to a display name
 * through a private lookup table, getObjectRefIDs returns the attribute and code identifiers as a
 * fresh list, and isRelation tests whether a string contains any relation code. There is no
 * instance state, and all fields and methods are static.
 */
package com.lanbelor.xds.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Document and DocumentSubmission UUID identifier
 */
public class Identifier {
	//OIDs für Document Entry Attribute
	public static final String Document                     = "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1";
	public static final String DocumentOnDemand             = "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248";
	public static final String DocumentMinimum              = "urn:uuid:ab9b591b-83ab-4d03-8f5d-f93b1fb92e85";
	/**
	 * Lists only the Document and DocumentOnDemand type ids, not DocumentMinimum, so code that
	 * walks this array to recognise entry types will not match DocumentMinimum.
	 */
	public static final String[] DocumentTypeAll            = new String[]{Document, DocumentOnDemand};
	public static final String DocumentUniqueID             = "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
	public static final String DocumentPatientID            = "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427";
	public static final String DocumentEntryAuthorDescription = "urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d";

	//OIDs für Submission Set Attributes
	public static final String SubmissionSet                = "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
	public static final String SubmissionSetMinimum         = "urn:uuid:5003a9db-8d8d-49e6-bf0c-990e34ac7707";
	public static final String SubmissionSetUniqueID        = "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8";
	public static final String SubmissionSetPatientID       = "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446";
	public static final String SubmissionSetSourceID        = "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832";
	public static final String SubmissionSetAuthorDescription = "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d";

	//OIDs für Folder Attribute
	public static final String Folder                       = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";
	public static final String FolderMinimum                = "urn:uuid:2c144a76-29a9-4b7c-af54-b25409fe7d03";
	public static final String FolderUniqueID               = "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a";
	public static final String FolderPatientID              = "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a";

	//OIDs für Code Attribute
	public static final String CodeList                     = "urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5";
	public static final String ClassCode                    = "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a";
	public static final String PracticeSettingCode          = "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead";
	public static final String EventCode                    = "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4";
	public static final String ConfidentialityCode          = "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f";
	public static final String HealthcareFacilityTypeCode   = "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1";
	public static final String FormatCode                   = "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d";
	public static final String TypeCode                     = "urn:uuid:f0306f51-975f-434e-a61c-c59651d33983";
	public static final String ContentTypeCode              = "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500";
	
	//Association Types
	public static final String Association_Update_Availability = "urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus";
	public static final String Association_Snapshot            = "urn:ihe:iti:2010:AssociationType:IsSnapshotOf";
	public static final String Association_Submit_Association  = "urn:ihe:iti:2010:AssociationType:SubmitAssociation";
	
	/**
	 * Short relation codes that isRelation matches as substrings, so a full association URN ending
	 * in one of them, e.g. one ending in ":RPLC", counts as a relation.
	 */
	public static final String Relation_Addendum               = "APND";
	public static final String Relation_Replace                = "RPLC";
	public static final String Relation_Transform              = "XFRM";
	public static final String Relation_Transform_Replace      = "XFRM_RPLC";
	public static final String Relation_Signs                  = "signs";
    /**
     * Mixes the five short codes with the full Association_Snapshot URN; because isRelation uses
     * contains, the URN matches only a string that includes all of it.
     */
    public static final String[] Relation_All = new String[]{Relation_Addendum, Relation_Replace, Relation_Transform, Relation_Transform_Replace, Relation_Signs, Association_Snapshot};
    
    public static final String Status_Submitted                   = "urn:oasis:names:tc:ebxml-regrep:StatusType:Submitted";
    public static final String Status_Approved                    = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
    public static final String Status_Deprecated                  = "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";
    /**
     * Holds only Approved and Deprecated; Status_Submitted is not included, so a check against
     * this array treats a Submitted status as not listed.
     */
    public static final String[] Status_All =                     new String[]{Status_Approved, Status_Deprecated};
    
    public static final String Result_Status_Success              = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
    public static final String Result_Status_Partial_Success      = "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess";
    public static final String Result_Status_Failure              = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";
	
	//OIDs für Stored Query Queries
	public static final String GetAll                                     = "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3";
	public static final String GetAssociations                            = "urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155";
	public static final String GetRelatedDocuments                        = "urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6";
	public static final String FindDocuments                              = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	public static final String FindDocumentsForSourcePatient              = "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94ebb9f";
	public static final String FindDocumentsForMultiplePatients           = "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f";
	public static final String FindDocumentsByReferenceId                 = "urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492";
	public static final String GetDocuments                               = "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";
	public static final String GetDocumentsAndAssociations                = "urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a";
	public static final String FetchDocuments                             = "urn:uuid:f2072993-9478-41df-a603-8f016706efe8";
	public static final String FindSubmissionSets                         = "urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9";
	public static final String FindSubmissionSetsForMultiplePatients      = "urn:uuid:868cad3d-ec09-4565-b66c-1be10d034399";
	public static final String GetSubmissionSets                          = "urn:uuid:51224314-5390-4169-9b91-b1980040715a";
	public static final String GetSubmissionSetAndContents                = "urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83";
	public static final String FindFolders                                = "urn:uuid:958f3006-baad-4929-a4de-ff1114824431";
	public static final String FindFoldersForMultiplePatients             = "urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df";
	public static final String GetFolders                                 = "urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4";
	public static final String GetFolderAndContents                       = "urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7";
	public static final String GetFoldersForDocument                      = "urn:uuid:10cae35a-c7f9-4cf5-b61e-fc3278ffb578";
	
	/**
	 * Medication-related query ids; none of them is in query_ids, so getQueryNameForQueryID
	 * returns null for each.
	 */
	public static final String FindMedicationTreatmentPlans               = "urn:uuid:c85f5ade-81c1-44b6-8f7c-48b9cd6b9489";
	public static final String FindPrescriptions                          = "urn:uuid:0e6095c5-dc3d-47d9-a219-047064086d92";
	public static final String FindDispenses                              = "urn:uuid:ac79c7c7-f21b-4c88-ab81-57e4889e8758";
	public static final String FindMedicationAdministrations              = "urn:uuid:fdbe8fb8-7b5c-4470-9383-8abc7135f462";
	public static final String FindPrescriptionsForValidation             = "urn:uuid:c1a43b20-0254-102e-8469-a6af440562e8";
	public static final String FindPrescriptionsForDispense               = "urn:uuid:c875eb9c-0254-102e-8469-a6af440562e8";
	public static final String FindMedicationList                         = "urn:uuid:80ebbd83-53c1-4453-9860-349585962af6";
	/**
	 * Written with upper-case hex digits, unlike the other ids; comparisons use String.equals, so
	 * a lower-case copy of this id would not equal it.
	 */
	public static final String FindDocumentsBySubmission                  = "urn:uuid:5BE09E2B-47E3-40AF-8F1E-7D84A9461E1F";

    // Stored query id to display name
    private static String query_ids[][] = {{GetAll, "Get All"}, {GetAssociations, "Get Associations"}, {GetRelatedDocuments, "Get Related Documents"}, {FindDocuments, "Find Documents"}, {FindDocumentsForSourcePatient, "Find Documents for source patient id"}, {FindDocumentsForMultiplePatients, "Find Documents for multiple Patients"}, {FindDocumentsByReferenceId, "Find Documents by ReferenceId"}, {GetDocuments, "Get Documents"}, {GetDocumentsAndAssociations, "Get Documents ad Associations"}, {FindSubmissionSets, "Find SubmissionSets"}, {GetSubmissionSets, "Get SubmissionSets"}, {GetSubmissionSetAndContents, "Get SubmissionSet and Contents"}, {FindFolders, "Find Folders"}, {GetFolders, "Get Folders"}, {GetFolderAndContents, "Get Folder and Contents"}, {GetFoldersForDocument, "Get Folders for Documents"}};
    
    /**
     * return the name for given query id, or null if unknown
     */
    public static String getQueryNameForQueryID(String query_id){
        // A null id returns null straight away; the loop would also end with null, since
        // equals(null) is false.
        if(query_id == null){
            return null;
        }
        // Scans the 16 pairs in query_ids in order, comparing the id column exactly and
        // case-sensitively, and returns the first match. FetchDocuments, the multiple-patient
        // submission set and folder queries, the medication queries and FindDocumentsBySubmission
        // have no entry, so passing FetchDocuments, for example, returns null.
        for(int i = 0; i < query_ids.length; i++){
            if(query_ids[i][0].equals(query_id)){
                return query_ids[i][1];
            }
        }
        return null;
    }
    
	/**
	 * Builds a new ArrayList on each call, so a caller may change the result without affecting
	 * later calls. It holds the 25 document entry, submission set, folder and code identifiers in
	 * declaration order; association, relation, status and query constants are not included.
	 */
	public static List<String> getObjectRefIDs() {
		final List<String> objectRef = new ArrayList<String>();

		objectRef.add(Document);
		objectRef.add(DocumentOnDemand);
		objectRef.add(DocumentMinimum);
		objectRef.add(DocumentUniqueID);
		objectRef.add(DocumentPatientID);
		objectRef.add(DocumentEntryAuthorDescription);
		objectRef.add(SubmissionSet);
		objectRef.add(SubmissionSetMinimum);
		objectRef.add(SubmissionSetUniqueID);
		objectRef.add(SubmissionSetPatientID);
		objectRef.add(SubmissionSetSourceID);
		objectRef.add(SubmissionSetAuthorDescription);
		objectRef.add(Folder);
		objectRef.add(FolderMinimum);
		objectRef.add(FolderUniqueID);
		objectRef.add(FolderPatientID);
		objectRef.add(CodeList);
		objectRef.add(ClassCode);
		objectRef.add(PracticeSettingCode);
		objectRef.add(EventCode);
		objectRef.add(ConfidentialityCode);
		objectRef.add(HealthcareFacilityTypeCode);
		objectRef.add(FormatCode);
		objectRef.add(TypeCode);
		objectRef.add(ContentTypeCode);

		return objectRef;
	}
	
	/**
	 * Returns true when relation contains any entry of Relation_All as a substring, checking in
	 * array order and stopping at the first hit. For example, "XFRM_RPLC" already matches "RPLC"
	 * at the second entry, and "signs" matches anywhere inside a longer string. The argument must
	 * be non-null, because contains is called on it and a null throws NullPointerException.
	 */
	public static boolean isRelation(String relation){
		for(int i = 0; i < Relation_All.length; i++){
			if(relation.contains(Relation_All[i])){
				return true;
			}
		}
		return false;
	}
}
