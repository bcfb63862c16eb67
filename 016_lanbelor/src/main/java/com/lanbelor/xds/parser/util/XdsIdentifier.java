/*
 * Holds string constants used to recognise and build XDS messages: SOAP action URIs in request and
 * response pairs, XML namespace URIs, registry object and classification identifiers, association
 * and status values, and stored-query ids. Every member is static, so callers read values straight
 * from the class without creating an instance. A static initializer fills a private map from query
 * ids to readable query names once, when the class loads. getXdsQueryActionForID reads that map
 * and returns a fixed fallback string for any id it does not hold. Nothing shown writes to the map
 * after initialization, so lookups always see the same entries.
 */
package com.lanbelor.xds.parser.util;

import java.util.HashMap;

/**
 * Class containing statics for all XDS related identifiers.
 */
public class XdsIdentifier {
    
    // XDS actions, as specified in WSDL schemata
    // ITI-18 Registry Stored Query
    public static final String ACTION_XDS_REGISTRY_QUERY = "urn:ihe:iti:2007:RegistryStoredQuery";
    // Response to the above
    public static final String ACTION_XDS_REGISTRY_QUERY_RSP = "urn:ihe:iti:2007:RegistryStoredQueryResponse";
    /**
     * Each request action in this block has a response constant whose value is the request URI
     * with "Response" appended; compare an incoming reply against the response constant, not the
     * request one.
     */
    public static final String ACTION_CROSS_GW_QUERY = "urn:ihe:iti:2007:CrossGatewayQuery";
    public static final String ACTION_CROSS_GW_QUERY_RSP = "urn:ihe:iti:2007:CrossGatewayQueryResponse";
    public static final String ACTION_XDS_RETRIEVE_DOC = "urn:ihe:iti:2007:RetrieveDocumentSet";
    public static final String ACTION_XDS_RETRIEVE_DOC_RSP = "urn:ihe:iti:2007:RetrieveDocumentSetResponse";
    public static final String ACTION_CROSS_GW_RETRIEVE = "urn:ihe:iti:2007:CrossGatewayRetrieve";
    public static final String ACTION_CROSS_GW_RETRIEVE_RSP = "urn:ihe:iti:2007:CrossGatewayRetrieveResponse";
    /**
     * The "-b" suffix is part of the action name itself, so the response value appends "Response"
     * after it rather than before it.
     */
    public static final String ACTION_XDS_REGISTER_DOC = "urn:ihe:iti:2007:RegisterDocumentSet-b";
    public static final String ACTION_XDS_REGISTER_DOC_RSP = "urn:ihe:iti:2007:RegisterDocumentSet-bResponse";
    public static final String ACTION_XDS_PROVIDE_REGISTER_DOC = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";
    public static final String ACTION_XDS_PROVIDE_REGISTER_DOC_RSP = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-bResponse";
    /**
     * Delete and update actions carry 2010 in the urn, while RemoveDocuments below carries 2017;
     * the year is part of the exact string a receiver matches.
     */
    public static final String ACTION_XDS_DELETE_DOC = "urn:ihe:iti:2010:DeleteDocumentSet";
    public static final String ACTION_XDS_DELETE_DOC_RSP = "urn:ihe:iti:2010:DeleteDocumentSetResponse";
    public static final String ACTION_XDS_DELETE_REPO_DOC = "urn:ihe:iti:2017:RemoveDocuments";
    public static final String ACTION_XDS_DELETE_REPO_DOC_RSP = "urn:ihe:iti:2017:RemoveDocumentsResponse";
    public static final String ACTION_XDS_UPDATE_DOC = "urn:ihe:iti:2010:UpdateDocumentSet";
    public static final String ACTION_XDS_UPDATE_DOC_RSP = "urn:ihe:iti:2010:UpdateDocumentSetResponse";
    public static final String ACTION_XDS_QUERY_PHARM_DOC ="urn:ihe:pharm:cmpd:2010:QueryPharmacyDocuments";
    public static final String ACTION_XDS_QUERY_PHARM_DOC_RSP ="urn:ihe:pharm:cmpd:2010:QueryPharmacyDocumentsResponse";
    // XDS Document Metadata Notify: Used by the Document Metadata Subscription Broker to inform the
    // Document Metadata Subscription Consumer of Document Metadata Update Notifications. It uses the
    // notify method in the NotificationConsumer endpoint.
    public static final String ACTION_XDS_DOCUMENT_METADATA_PUBLISH = "http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/Notify";
    
    
    /**
     * These cross-community update and document-provide actions follow the same request and
     * "Response" pairing as the block above.
     */
    public static final String ACTION_XCMU = "urn:ihe:iti:2017:CrossGatewayUpdateDocumentSet";
    public static final String ACTION_XCMU_RSP = "urn:ihe:iti:2017:CrossGatewayUpdateDocumentSetResponse";
    public static final String ACTION_XCDR = "urn:ihe:iti:2015:CrossGatewayDocumentProvide";
    public static final String ACTION_XCDR_RSP = "urn:ihe:iti:2015:CrossGatewayDocumentProvideResponse";
    
    /**
     * The imaging retrieve request has its own URI, but its response constant holds the same value
     * as ACTION_XDS_RETRIEVE_DOC_RSP, so a check against either constant matches the same incoming
     * response action.
     */
    public static final String ACTION_RetrieveImagingDocumentSet                      = "urn:ihe:rad:2009:RetrieveImagingDocumentSet";
    public static final String ACTION_RetrieveImagingDocumentSetResponse              = "urn:ihe:iti:2007:RetrieveDocumentSetResponse";
    
    public static final String ACTION_CrossGatewayRetrieveImagingDocumentSet          = "urn:ihe:rad:2011:CrossGatewayRetrieveImagingDocumentSet";
    public static final String ACTION_CrossGatewayRetrieveImagingDocumentSetResponse  = "urn:ihe:rad:2011:CrossGatewayRetrieveImagingDocumentSetResponse";
    
    // Elements in queries
    public static final String ELEM_AdhocQueryRequest = "AdhocQueryRequest";
    /**
     * Only local element names are held here, without any prefix, so matching an element also
     * needs the namespace from the constants below.
     */
    public static final String ELEM_AdhocQueryResponse = "AdhocQueryResponse";
    
    // Namespaces
    // EBRS schema namespace
    public static final String NS_EBXML_RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
    // EBRIM schema namespace
    public static final String NS_EBXML_RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
    // EBRLCM schema namespace
    public static final String NS_EBXML_LCM = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";
    // EBRQUERY schema namespace
    public static final String NS_EBXML_QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
    // Namespace for IHE Structures
    public static final String NS_ITI_2007 = "urn:ihe:iti:2007";
    // Namespace for IHE Structures
    public static final String NS_ITI_2009 = "urn:ihe:iti:2009";
    /**
     * XML namespace names are compared as exact strings, so every character here, including the
     * year, must match what appears in a message.
     */
    public static final String NS_ITI_XDSB = "urn:ihe:iti:xds-b:2007";
    public static final String NS_ITI_2010 = "urn:ihe:iti:2010";
    public static final String NS_ITI_2011 = "urn:ihe:iti:2011";
    public static final String NS_ITI_DSUB = "urn:ihe:iti:dsub:2009";
    /**
     * The radiology namespaces come in 2009 and 2011 variants, the same years carried by the two
     * imaging retrieve actions above.
     */
    public static final String NS_RAD_2009 = "urn:ihe:rad:2009";
    public static final String NS_RAD_2011 = "urn:ihe:rad:2011";
    public static final String NS_RAD_XDSIB_2009 = "urn:ihe:rad:xdsi-b:2009";
    public static final String NS_RAD_XDSIB_2011 = "urn:ihe:rad:xdsi-b:2011";
    //    OASIS XDS Namespaces
    public static final String NS_OASIS_NOTIFICATION_PRODUCER = "http://docs.oasis-open.org/wsn/bw-2/NotificationProducer/";
    /**
     * ACTION_XDS_DOCUMENT_METADATA_PUBLISH equals NS_OASIS_NOTIFICATION_CONSUMER followed by
     * "Notify", so the trailing slash on these values separates any operation name appended to
     * them; NS_OASIS_WSN has no trailing slash.
     */
    public static final String NS_OASIS_NOTIFICATION_CONSUMER = "http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/";
    public static final String NS_OASIS_SUBSCRIPTION_MANAGER = "http://docs.oasis-open.org/wsn/bw-2/SubscriptionManager/";
    public static final String NS_OASIS_WSN = "http://docs.oasis-open.org/wsn/b-2";
    
    // Type Codes
    public static final String Document  = "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1";
    /**
     * Object-type identifiers are stored as complete urn:uuid strings, prefix included, so a
     * comparison against a bare UUID without the prefix will not match.
     */
    public static final String DocumentOnDemand  = "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248";
    public static final String DocumentMinimum  = "urn:uuid:ab9b591b-83ab-4d03-8f5d-f93b1fb92e85";
    
    /**
     * Holds exactly two entries, Document and DocumentOnDemand, in that order; DocumentMinimum is
     * not one of them.
     */
    public static final String[] DocumentTypeAll = new String[]{Document, DocumentOnDemand};
    
    /**
     * Each unique id, patient id and author identifier belongs to the object type declared just
     * before it: document entry, submission set or folder.
     */
    public static final String DocumentUniqueID = "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
    public static final String DocumentPatientID = "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427";
    public static final String DocumentEntryAuthorDescription = "urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d";
    public static final String SubmissionSet  = "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
    public static final String SubmissionSetMinimum  = "urn:uuid:5003a9db-8d8d-49e6-bf0c-990e34ac7707";
    public static final String SubmissionSetUniqueID  = "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8";
    public static final String SubmissionSetPatientID  = "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446";
    public static final String SubmissionSetSourceID = "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832";
    public static final String SubmissionSetAuthorDescription = "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d";
    public static final String Folder   = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";
    public static final String FolderMinimum   = "urn:uuid:2c144a76-29a9-4b7caf54-b25409fe7d03";
    public static final String FolderUniqueID  = "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a";
    public static final String FolderPatientID   = "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a";
    // Code list
    public static final String CodeList  = "urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5";
    /**
     * RefIDList is a urn:ihe name rather than a urn:uuid value like the code-list identifiers
     * around it.
     */
    public static final String RefIDList = "urn:ihe:iti:xds:2013:referenceIdList";
    public static final String ClassCode  = "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a";
    public static final String PracticeSettingCode  = "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead";
    public static final String EventCode = "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4";
    public static final String ConfidentialityCode = "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f";
    public static final String HealthcareFacilityTypeCode = "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1";
    public static final String FormatCode  = "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d";
    public static final String TypeCode = "urn:uuid:f0306f51-975f-434e-a61c-c59651d33983";
    public static final String ContentTypeCode = "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500";
    /**
     * Association type short forms: these are bare tokens, unlike the urn-qualified Association_
     * constants below, except Relation_NonVersioningUpdate, which is a full urn.
     */
    public static final String Relation_Addendum = "APND";
    public static final String  Relation_Replace = "RPLC";
    public static final String Relation_Transform = "XFRM";
    public static final String Relation_Transform_Replace = "XFRM_RPLC";
    public static final String Relation_UpdateAvailabilityStatus = "UpdateAvailabilityStatus";
    public static final String Relation_Signs = "signs";
    public static final String Relation_HasMember = "HasMember";
    public static final String Relation_NonVersioningUpdate = "urn:elga-bes:AssociationType:NonVersioningUpdate";
    /**
     * Relation_All has six entries; Relation_UpdateAvailabilityStatus and
     * Relation_NonVersioningUpdate are not among them, so code iterating this array sees only the
     * six listed.
     */
    public static final String[] Relation_All = new String[]{Relation_Addendum, Relation_Replace, Relation_Transform,
        Relation_Transform_Replace, Relation_Signs, Relation_HasMember};
    public static final String Association_Update_Availability = "urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus";
    public static final String Association_Snapshot = "urn:ihe:iti:2010:AssociationType:IsSnapshotOf";
    public static final String Association_Submit_Association = "urn:ihe:iti:2010:AssociationType:SubmitAssociation";
    public static final String Status_Submitted = "urn:oasis:names:tc:ebxml-regrep:StatusType:Submitted";
    public static final String Status_Approved = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
    public static final String Status_Deprecated = "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";
  /**
   * Status_All holds two values, Approved and Deprecated; Status_Submitted is defined above but is
   * not part of it.
   */
  public static final String[] Status_All = new String[]{Status_Approved, Status_Deprecated};
    // result status codes
    public static final String Result_Status_Success = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
    /**
     * Partial success uses an IHE urn, while success and failure use the ebXML regrep urn, so the
     * three cannot be told apart by a shared prefix.
     */
    public static final String Result_Status_Partial_Success = "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess";
    public static final String Result_Status_Failure = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";
    // XCQ Query Types
    public static final String GetAll                   = "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3";
    public static final String GetAssociations          = "urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155";
    public static final String GetRelatedDocuments      = "urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6";
    // XDS Query Types
    public static final String FindDocuments                            = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
    /**
     * The source-patient and multiple-patient ids differ in only two characters near the end, so a
     * copying slip would select the other query without any error.
     */
    public static final String FindDocumentsForSourcePatient            = "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94ebb9f";
    public static final String FindDocumentsForMultiplePatients         = "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f";
    public static final String GetDocuments             = "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";
    public static final String GetDocumentsAndAssociations      = "urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a";
    public static final String FetchDocuments           = "urn:uuid:f2072993-9478-41df-a603-8f016706efe8";
    public static final String FindSubmissionSets       = "urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9";

    public static final String GetSubmissionSets        = "urn:uuid:51224314-5390-4169-9b91-b1980040715a";
    public static final String GetSubmissionSetAndContents      = "urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83";
    // Pharmacy query types
    public static final String FindMedicationAdministrations    = "urn:uuid:fdbe8fb8-7b5c-4470-9383-8abc7135f462";
    public static final String FindPrescriptionsForValidation   = "urn:uuid:c1a43b20-0254-102e-8469-a6af440562e8";
    public static final String FindPrescriptionsForDispense     = "urn:uuid:c875eb9c-0254-102e-8469-a6af440562e8";
    public static final String FindMedicationList               = "urn:uuid:80ebbd83-53c1-4453-9860-349585962af6";
    public static final String FindDispenses                    = "urn:uuid:ac79c7c7-f21b-4c88-ab81-57e4889e8758";
    public static final String FindPrescriptions                = "urn:uuid:0e6095c5-dc3d-47d9-a219-047064086d92";
    
    public static final String FindFolders                        = "urn:uuid:958f3006-baad-4929-a4de-ff1114824431";
    public static final String FindFoldersForMultiplePatients   = "urn:uuid:50d3f5ac-39a2-11de-a1cab366239e58df";
    public static final String GetFolders                         = "urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4";
    public static final String GetFolderAndContents             = "urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7";
    public static final String GetFoldersForDocument            = "urn:uuid:10cae35a-c7f9-4cf5-b61e-fc3278ffb578";

    /**
     * This id is written in upper-case hex, unlike the others; HashMap keys are case-sensitive, so
     * getXdsQueryActionForID resolves it only when the caller passes the same upper-case text.
     */
    public static final String FindDocumentsBySubmission = "urn:uuid:5BE09E2B-47E3-40AF-8F1E-7D84A9461E1F";

    /**
     * Maps a stored-query id to a readable query name; the static block below fills it, and
     * getXdsQueryActionForID only reads it afterwards.
     */
    private static HashMap<String,String> xdsQueryActionMap = new HashMap<>();

    static {
        // The order of registration has no effect on lookups, but putting the same key twice would
        // overwrite the earlier name, so each id must be registered once.
        xdsQueryActionMap.put(GetAll, "GetAll");

        xdsQueryActionMap.put(GetAssociations, "GetAssociations");

        xdsQueryActionMap.put(GetRelatedDocuments, "GetRelatedDocuments");

        xdsQueryActionMap.put(FindDocuments, "FindDocuments");

        xdsQueryActionMap.put(FindDocumentsForSourcePatient, "FindDocumentsForSourcePatient");

        xdsQueryActionMap.put(FindDocumentsForMultiplePatients, "FindDocumentsForMultiplePatients");

        xdsQueryActionMap.put(GetDocuments, "GetDocuments");

        xdsQueryActionMap.put(GetDocumentsAndAssociations, "GetDocumentsAndAssociations");

        xdsQueryActionMap.put(FindSubmissionSets, "FindSubmissionSets");

        xdsQueryActionMap.put(GetSubmissionSets, "GetSubmissionSets");

        xdsQueryActionMap.put(GetSubmissionSetAndContents, "GetSubmissionSetAndContents");

        xdsQueryActionMap.put(FindFolders, "FindFolders");

        xdsQueryActionMap.put(GetFolders, "GetFolders");

        xdsQueryActionMap.put(GetFolderAndContents, "GetFolderAndContents");

        // Callers get the display text exactly as written here, which ends in "Documents" while
        // the constant name ends in "Document".
        xdsQueryActionMap.put(GetFoldersForDocument, "GetFoldersForDocuments");

        xdsQueryActionMap.put(FetchDocuments, "FetchDocuments");

        // The pharmacy query ids share this map with the XDS and cross-community ids, so a single
        // lookup covers all of them.
        xdsQueryActionMap.put(FindMedicationAdministrations, "FindMedicationAdministrations");

        xdsQueryActionMap.put(FindPrescriptionsForValidation, "FindPrescriptionsForValidation");

        xdsQueryActionMap.put(FindPrescriptionsForDispense, "FindPrescriptionsForDispense");

        xdsQueryActionMap.put(FindMedicationList, "FindMedicationList");

        xdsQueryActionMap.put(FindDispenses, "FindDispenses");

        xdsQueryActionMap.put(FindPrescriptions, "FindPrescriptions");

        // This is the last entry; any id constant not put into the map before this point resolves
        // to the fallback name.
        xdsQueryActionMap.put(FindDocumentsBySubmission, "FindDocumentsBySubmission");
    }

    /**
     * Resolves a stored-query id by exact lookup. For example, GetAll's id yields "GetAll", while
     * an id that was never put into the map, or null, yields "unknownQueryID", because HashMap.get
     * returns null in both cases. The method never returns null, so callers can log or compare the
     * result without a null check.
     */
    public static String getXdsQueryActionForID(String queryId){
        String disp = xdsQueryActionMap.get(queryId);

        // A missing mapping is replaced by a fixed marker, so the result cannot tell an unknown id
        // apart from a null argument.
        if(disp == null){
            disp = "unknownQueryID";
        }

        return disp;
    }
    
}
