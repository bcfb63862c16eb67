/*
 * Builds patient-level result trees from XDS stored-query calls inherited from XdsStoredQuery.
 * Document, folder, submission-set and association queries run one after another, and their
 * results go to ResultParser, which links them into a PatientContent. The patient-wide methods
 * group document and folder UUIDs into maps keyed by home community and patient. They use those
 * maps to fetch submission sets, merge submission and folder UUIDs into the document map, then
 * fetch associations for every merged key. The history methods walk a document's past and future
 * versions recursively, collecting cloned documents, submission sets and id-deduplicated
 * associations in lists and a map shared across the recursion.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.exception.SException;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Every query method works through the inherited query calls and builds a new ResultParser where
 * it needs one. The class adds no fields of its own, so no state is carried between calls apart
 * from whatever the superclass holds.
 */
public class XdsQualifiedQuery extends XdsStoredQuery {
    /**
     * Hands the SOAP endpoint and STLSoap object to XdsStoredQuery unchanged.
     */
    public XdsQualifiedQuery(SoapEndpoint endpoint, STLSoap stl) {
        super(endpoint, stl);
    }

    /**
     * Convenience form of getAll that passes availability, metadata level and type as null; all
     * other arguments go through in the same order.
     */
    public PatientContent getAll(XdsAuditParameter audit_parameter, PatientId patientID, String[] documentStatus,
            String[] submissionStatus, String[] folderStatus, CodeQueryParameter formatCode,
            CodeQueryParameter confidentialityCode, boolean includeHistory) throws SException {
        return getAll(audit_parameter,
                patientID,
                documentStatus,
                submissionStatus,
                folderStatus,
                formatCode,
                confidentialityCode,
                null,
                null,
                null,
                includeHistory);
    }

    /**
     * Collects everything stored for one patient, narrowed only by the status arrays, format code,
     * confidentiality code and the optional availability, metadata level and type. Each step feeds
     * the next: submission sets are looked up from document and folder UUIDs, and the association
     * query needs the merged UUID map, so the order of calls cannot be changed.
     */
    public PatientContent getAll(XdsAuditParameter audit_parameter, PatientId patientID, String[] documentStatus,
            String[] submissionStatus, String[] folderStatus, CodeQueryParameter formatCode,
            CodeQueryParameter confidentialityCode, String[] availability, String metadata_level, String[] type,
            boolean includeHistory) throws SException {
        // Class, type, practice setting, date range, facility, event and author filters are all
        // null here. Only status, confidentiality, format, availability, metadata level and type
        // narrow the document set.
        List<DocumentItem> documents = getDocumentsForPatient(audit_parameter,
                patientID,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                confidentialityCode,
                null,
                formatCode,
                documentStatus,
                availability,
                metadata_level,
                type);
        // Folders are queried by the first value of the patient id argument only. The two nulls
        // leave the date range and code list unset, while folder status and metadata level still
        // apply.
        List<FolderItem> folders = getFoldersForPatient(audit_parameter,
                patientID.getArgumentValues()[0],
                null,
                null,
                folderStatus,
                metadata_level);

        // Both maps group UUIDs, previous versions included, by home community and patient. Items
        // whose home community id is null are left out by addItem.
        HashMap<HomePatient, List<String>> documentMap = filterDocuments(documents);
        HashMap<HomePatient, List<String>> folderMap = filterFolder(folders);

        // Submission sets are fetched per map key, documents first and folders second. The results
        // are concatenated, so a set returned for both a document key and a folder key appears
        // twice.
        List<SubmissionSetItem> submissions = getSubmissions(audit_parameter,
                documentMap,
                folderMap);

        HashMap<HomePatient, List<String>> submissionMap = filterSubmissionSet(submissions);

        // mergeUUID appends submission and folder UUIDs to documentMap's own lists and returns
        // documentMap itself. Keys found only in the submission or folder map are not carried
        // over.
        HashMap<HomePatient, List<String>> home_uuid_map = mergeUUID(documentMap,
                submissionMap,
                folderMap);

        // Runs one association query per home-community and patient key, using the document,
        // submission-set and folder UUIDs merged under it.
        List<AssociationItem> associations = getAssociations(audit_parameter,
                home_uuid_map);

        ResultParser parser = new ResultParser();
        parser.setDocumentRelationShip(documents,
                associations);

        // The result is a new PatientContent filled by the parser. Unlike the empty result of
        // getDocuments, no patient id is set on it here.
        return parser.createDocumentRelationShip(associations,
                submissions,
                folders,
                documents,
                new PatientContent(),
                includeHistory);
    }

    /**
     * Delegates with availability, metadata level and type set to null.
     */
    public PatientContent getDocuments(XdsAuditParameter audit_parameter, PatientId patientID,
            CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
            DateTimeRange creationDateTimeRange, DateTimeRange serviceStartDateTimeRange,
            DateTimeRange serviceStopDateTimeRange, CodeQueryParameter healthcareFacilityTypeCodes,
            CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons,
            CodeQueryParameter formatCodes, String[] status, boolean includeHistory) throws SException {
        return getDocuments(audit_parameter,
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
                status,
                null,
                null,
                null,
                includeHistory);
    }

    /**
     * Delegates with no folder class codes and returnFolders false, so the full overload skips its
     * folder query.
     */
    public PatientContent getDocuments(XdsAuditParameter audit_parameter, PatientId patientID,
            CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
            DateTimeRange creationDateTimeRange, DateTimeRange serviceStartDateTimeRange,
            DateTimeRange serviceStopDateTimeRange, CodeQueryParameter healthcareFacilityTypeCodes,
            CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons,
            CodeQueryParameter formatCodes, String[] status, String[] availability, String metadata_level,
            String[] type, boolean includeHistory) throws SException {
        return getDocuments(audit_parameter,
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
                null,
                false,
                status,
                availability,
                metadata_level,
                type,
                includeHistory);
    }

    /**
     * Full document query for one patient. With returnFolders false it returns documents with
     * their submission sets and associations. With returnFolders true it also queries the
     * patient's folders. Without folder class codes, the folders are then trimmed to those holding
     * documents. With folder class codes and no document filter set, the folders are returned
     * without the documents.
     */
    public PatientContent getDocuments(XdsAuditParameter audit_parameter, PatientId patientID,
            CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
            DateTimeRange creationDateTimeRange, DateTimeRange serviceStartDateTimeRange,
            DateTimeRange serviceStopDateTimeRange, CodeQueryParameter healthcareFacilityTypeCodes,
            CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons,
            CodeQueryParameter formatCodes, CodeQueryParameter folderClassCodes, boolean returnFolders, String[] status,
            String[] availability, String metadata_level, String[] type, boolean includeHistory) throws SException {

        List<DocumentItem> documents = getDocumentsForPatient(audit_parameter,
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
                status,
                availability,
                metadata_level,
                type);
        // Returns early only when no documents matched and no folder class codes were given. With
        // folder codes present, the folder part still runs even when no document matched.
        if ((documents == null
                || documents.size() == 0)
                && folderClassCodes == null) {
            // The empty result carries the first patient id value, so callers still see which
            // patient was asked for.
            return new PatientContent(patientID.getArgumentValues()[0]);
        } else {
            HashMap<HomePatient, List<String>> documentMap = filterDocuments(documents);
            // folders and folderMap stay null unless folders are requested. getSubmissions and
            // mergeUUID check folderMap for null, and the parser receives the null folders list.
            List<FolderItem> folders = null;
            HashMap<HomePatient, List<String>> folderMap = null;
            if (returnFolders) {
                // The folder query takes the document creation-time range as its date-range
                // argument and the document status array as the folder status, with
                // folderClassCodes as the code list.
                folders = getFoldersForPatient(audit_parameter,
                        patientID.getArgumentValues()[0],
                        creationDateTimeRange,
                        folderClassCodes,
                        status,
                        metadata_level);
                folderMap = filterFolder(folders);
            }

            List<SubmissionSetItem> submissions = getSubmissions(audit_parameter,
                    documentMap,
                    folderMap);

            HashMap<HomePatient, List<String>> submissionMap = filterSubmissionSet(submissions);

            HashMap<HomePatient, List<String>> home_uuid_map = mergeUUID(documentMap,
                    submissionMap,
                    folderMap);

            List<AssociationItem> associations = getAssociations(audit_parameter,
                    home_uuid_map);

            ResultParser parser = new ResultParser();
            parser.setDocumentRelationShip(documents,
                    associations);
            // includeHistory from the caller controls this parse; folders is null here when
            // returnFolders is false.
            PatientContent ret = parser.createDocumentRelationShip(associations,
                    submissions,
                    folders,
                    documents,
                    new PatientContent(),
                    includeHistory);
            if (!returnFolders) {
                return ret;
            } else {
                // Without folder class codes, folders whose document list is null or empty are
                // dropped. Example: folder A holding two documents and folder B holding none leave
                // only A.
                if (folderClassCodes == null) {
                    List<FolderItem> folderItems = ret.getFolders();
                    List<FolderItem> foldersWithDocument = new ArrayList<FolderItem>();
                    for (FolderItem folderItem : folderItems) {
                        if (folderItem != null
                                && folderItem.getDocuments() != null
                                && folderItem.getDocuments().size() != 0) {
                            foldersWithDocument.add(folderItem);
                        }
                    }
                    ret.setFolders(foldersWithDocument);
                } else {
                    // Status, availability, metadata level and type do not count as document
                    // filters for this check. When all eleven listed filters are null,
                    // setDocuments(null) leaves the folders as the whole result.
                    if (classCodes == null
                            && typeCodes == null
                            && practiceSettingCodes == null
                            && creationDateTimeRange == null
                            && serviceStartDateTimeRange == null
                            && serviceStopDateTimeRange == null
                            && healthcareFacilityTypeCodes == null
                            && eventCodes == null
                            && confidentialityCodes == null
                            && authorPersons == null
                            && formatCodes == null) {
                        ret.setDocuments(null);
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Runs one document query over several patient ids and groups the returned documents by each
     * document's own patient id. No submission sets, folders or associations are fetched. List
     * order follows HashMap iteration, so it is not the order of patientIDs.
     */
    public List<PatientContent> getMultiplePatientDocuments(XdsAuditParameter auditParameter, String[] patientIDs,
            StoredQueryArgument referenceIdList, CodeQueryParameter classCodes, CodeQueryParameter typeCodes,
            CodeQueryParameter practiceSettingCodes, DateTimeRange creationDateTimeRange,
            DateTimeRange serviceStartDateTimeRange, DateTimeRange serviceStopDateTimeRange,
            CodeQueryParameter healthcareFacilityTypeCodes, CodeQueryParameter eventCodes,
            CodeQueryParameter confidentialityCodes, String[] authorPersons, CodeQueryParameter formatCodes,
            String[] status, String[] availability, String metadataLevel, String[] type) throws SException {
        List<DocumentItem> documents = getDocumentsForMultiplePatients(auditParameter,
                patientIDs,
                referenceIdList,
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
                status,
                availability,
                metadataLevel,
                type);
        HashMap<String, PatientContent> patientContentMap = new HashMap<String, PatientContent>();
        for (DocumentItem document : documents) {
            PatientContent patientContent = patientContentMap.get(document.getPatientID());
            // A PatientContent is created the first time a patient id is seen. put runs for every
            // document, and that is what stores the new entry. Example: documents for P1, P2, P1
            // give two entries, with P1 holding two documents.
            if (patientContent == null) {
                patientContent = new PatientContent();
                patientContent.setPatientID(document.getPatientID());
            }
            patientContent.getDocuments().add(document);
            patientContentMap.put(document.getPatientID(),
                    patientContent);
        }
        // Only patient ids carried by returned documents get an entry, so an empty query result
        // gives an empty list.
        return new ArrayList<PatientContent>(patientContentMap.values());
    }

    /**
     * Returns documents only. It runs the same per-patient document query as getDocuments, with
     * availability, metadata level and type null. There are no submission-set, folder or
     * association queries and no parser step. The result always carries the first patient id
     * value; when nothing matched, no documents are added to it.
     */
    public PatientContent findDocuments(XdsAuditParameter audit_parameter, PatientId patientID,
            CodeQueryParameter classCodes, CodeQueryParameter typeCodes, CodeQueryParameter practiceSettingCodes,
            DateTimeRange creationDateTimeRange, DateTimeRange serviceStartDateTimeRange,
            DateTimeRange serviceStopDateTimeRange, CodeQueryParameter healthcareFacilityTypeCodes,
            CodeQueryParameter eventCodes, CodeQueryParameter confidentialityCodes, String[] authorPersons,
            CodeQueryParameter formatCodes, String[] status, boolean includeHistory) throws SException {
        List<DocumentItem> documents = getDocumentsForPatient(audit_parameter,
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
                status,
                null,
                null,
                null);
        final PatientContent ret = new PatientContent(patientID.getArgumentValues()[0]);
        if (documents != null && !documents.isEmpty()) {
            ret.getDocuments().addAll(documents);
        }
        return ret;
    }

    /**
     * Delegates with association status and metadata level null.
     */
    public PatientContent getFolders(XdsAuditParameter audit_parameter, String patientID, DateTimeRange lastUpdateTime,
            CodeQueryParameter codeList, String[] status) throws SException {
        return getFolders(audit_parameter,
                patientID,
                lastUpdateTime,
                codeList,
                status,
                null,
                null);
    }

    /**
     * Builds a PatientContent around the patient's folders. Each folder's contents are fetched,
     * and every document inside, including child documents and documents of previous folder
     * versions, is flattened into one list. Submission sets and associations are then fetched per
     * home community for those document UUIDs plus the folder UUIDs.
     */
    public PatientContent getFolders(XdsAuditParameter audit_parameter, String patientID, DateTimeRange lastUpdateTime,
            CodeQueryParameter codeList, String[] status, String[] association_status, String metadata_level)
            throws SException {

        // The folder list returned here drives every later call in this method.
        List<FolderItem> folders = getFoldersForPatient(audit_parameter,
                patientID,
                lastUpdateTime,
                codeList,
                status,
                metadata_level);

        // documents and homeUUIDList are filled by resolveDocuments and by the folder loop, and
        // they feed the per-community queries below.
        List<DocumentItem> documents = new ArrayList<DocumentItem>();

        Map<String, List<String>> homeUUIDList = new HashMap<String, List<String>>();

        for (FolderItem folder : folders) {
            // Contents are looked up by the folder's unique id within its own home community; the
            // three nulls leave the other lookup arguments unset.
            FolderContent content = getFolderContents(audit_parameter,
                    null,
                    folder.getUniqueID(),
                    null,
                    null,
                    folder.getHomeCommunityID());
            FolderItem folderContent = content.getFolder();

            // Documents of the current folder version go through resolveDocuments, which also
            // records each UUID under its home community.
            List<DocumentItem> docs = folderContent.getDocuments();
            for (DocumentItem documentItem : docs) {
                resolveDocuments(documentItem,
                        documents,
                        homeUUIDList);
            }
            // Follows the previous-version chain until a folder has no predecessor. Only the
            // documents of older versions are collected; the older folders' own UUIDs are not
            // added.
            FolderItem previousFolder = folderContent.getPreviousVersionFolder();
            while (previousFolder != null) {
                docs = previousFolder.getDocuments();
                for (DocumentItem documentItem : docs) {
                    resolveDocuments(documentItem,
                            documents,
                            homeUUIDList);
                }
                previousFolder = previousFolder.getPreviousVersionFolder();
            }

            // The current folder's UUID joins the same per-community list as its documents, so the
            // later submission-set and association queries include it. This map is keyed by home
            // community id alone, and a null id is a valid HashMap key.
            List<String> uuidList = homeUUIDList.get(folder.getHomeCommunityID());
            if (uuidList == null) {
                uuidList = new ArrayList<String>();
            }
            uuidList.add(folder.getUUID());
            homeUUIDList.put(folder.getHomeCommunityID(),
                    uuidList);
        }

        List<SubmissionSetItem> submissions = new ArrayList<SubmissionSetItem>();
        List<AssociationItem> associations = new ArrayList<AssociationItem>();

        // Runs one submission-set query and one association query per home community; a null
        // result from either is skipped.
        Iterator<Map.Entry<String, List<String>>> it = homeUUIDList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<String>> entry = it.next();

            String homeCommunityID = entry.getKey();
            List<String> uuidList = entry.getValue();

            List<SubmissionSetItem> submissionSetItems = getSubmissionSets(audit_parameter,
                    uuidList.toArray(new String[0]),
                    homeCommunityID);
            List<AssociationItem> associationItems = getAssociations(audit_parameter,
                    uuidList.toArray(new String[0]),
                    homeCommunityID);
            if (submissionSetItems != null) {
                for (SubmissionSetItem submissionSetItem : submissionSetItems) {
                    submissions.add(submissionSetItem);
                }
            }
            if (associationItems != null) {
                for (AssociationItem associationItem : associationItems) {
                    associations.add(associationItem);
                }
            }
        }

        ResultParser parser = new ResultParser();
        // Uses the five-argument createDocumentRelationShip, which takes no includeHistory flag.
        return parser.createDocumentRelationShip(associations,
                submissions,
                folders,
                documents,
                new PatientContent());
    }

    /**
     * Works depth-first: a document's children are resolved before the document itself, so
     * children precede their parent in both documents and the UUID list. Example: document D with
     * child C yields [C, D]. There is no duplicate check, so a document reached from two folders
     * is added twice.
     */
    private void resolveDocuments(DocumentItem documentItem, List<DocumentItem> documents,
            Map<String, List<String>> homeUUIDList) {
        List<DocumentItem> childs = documentItem.getChildDocuments();
        if (childs != null) {
            for (DocumentItem child : childs) {
                resolveDocuments(child,
                        documents,
                        homeUUIDList);
            }
        }
        List<String> uuidList = homeUUIDList.get(documentItem.getHomeCommunityID());
        if (uuidList == null) {
            uuidList = new ArrayList<String>();
        }
        uuidList.add(documentItem.getUUID());
        homeUUIDList.put(documentItem.getHomeCommunityID(),
                uuidList);
        documents.add(documentItem);
    }

    /**
     * Fetches documents by UUID or unique id together with their associations. It then collects
     * the UUIDs and associations of each document and all its previous versions, and asks for the
     * submission sets of those UUIDs in a single call. Unlike the other queries, it declares
     * Exception rather than SException.
     */
    public PatientContent getAllByDocumentID(XdsAuditParameter auditParameter, String[] uuids, String[] uniqueIDs,
            String[] associationStatus, String metadataLevel, String homeCommunityID) throws Exception {
        List<DocumentItem> documents = getDocumentsAndAssociations(auditParameter,
                uuids,
                uniqueIDs,
                associationStatus,
                metadataLevel,
                homeCommunityID);
        // A null or empty document result yields a PatientContent with nothing set on it.
        if (documents == null
                || documents.size() == 0) {
            return new PatientContent();
        } else {
            List<String> documentUUIDs = new ArrayList<String>();
            List<AssociationItem> allAssociations = new ArrayList<AssociationItem>();
            for (DocumentItem document : documents) {
                documentUUIDs.add(document.getUUID());
                List<AssociationItem> associations = document.getAssociationItems();

                for (AssociationItem documentAssociation : associations) {
                    allAssociations.add(documentAssociation);
                }

                // Each previous version contributes its UUID and associations too, so submission
                // sets of older versions are found as well. The walk stops at the first document
                // with no previous version.
                DocumentItem previous = document.getPreviousVersionDocument();
                while (previous != null) {
                    documentUUIDs.add(previous.getUUID());
                    associations = previous.getAssociationItems();
                    for (AssociationItem documentAssociation : associations) {
                        allAssociations.add(documentAssociation);
                    }
                    previous = previous.getPreviousVersionDocument();
                }
            }
            // All collected UUIDs, current and previous versions alike, go into one submission-set
            // query with the caller's metadata level and home community.
            List<SubmissionSetItem> submissions = getSubmissionSets(auditParameter,
                    documentUUIDs.toArray(new String[0]),
                    metadataLevel,
                    homeCommunityID);
            ResultParser parser = new ResultParser();
            // Folders are passed as null and includeHistory as false.
            return parser.createDocumentRelationShip(allAssociations,
                    submissions,
                    null,
                    documents,
                    new PatientContent(),
                    false);
        }
    }

    /**
     * Shortcut that reads the UUID and home community id from an already loaded document.
     */
    public PatientContent getDocumentHistory(XdsAuditParameter audit_parameter, DocumentItem document)
            throws SException {
        return getDocumentHistory(audit_parameter,
                document.getUUID(),
                document.getHomeCommunityID());
    }

    /**
     * Delegates with association status and metadata level null.
     */
    public PatientContent getDocumentHistory(XdsAuditParameter audit_parameter, String uuid, String home_community_id)
            throws SException {
        return getDocumentHistory(audit_parameter,
                uuid,
                null,
                null,
                home_community_id);
    }

    /**
     * Builds a document's full version history. The start document and its submission set are
     * fetched first; getHistory then follows past and future versions recursively, filling
     * documents, submissions and associationMap. Associations are keyed by id so each reaches the
     * parser once, and the final tree is built with includeHistory true.
     */
    public PatientContent getDocumentHistory(XdsAuditParameter audit_parameter, String uuid,
            String[] association_status, String metadata_level, String home_community_id) throws SException {

        // The start document is queried by UUID only; the unique-id list is null.
        List<DocumentItem> document = getDocumentsAndAssociations(audit_parameter,
                new String[] { uuid },
                null,
                association_status,
                metadata_level,
                home_community_id);
        // Submission sets are looked up with the document UUID itself; getHistory uses only the
        // first entry of the result.
        List<SubmissionSetItem> submission = getSubmissionSets(audit_parameter,
                new String[] { uuid },
                metadata_level,
                home_community_id);

        // The start document's associations come from the first element of the query result.
        List<AssociationItem> association = document.get(0)
                .getAssociationItems();

        // These accumulators are shared by the whole recursion. documents holds clones
        // deduplicated by UUID, submissions gets one submission set per step, and associationMap
        // keeps the first association seen for each id.
        List<DocumentItem> documents = new ArrayList<DocumentItem>();
        List<SubmissionSetItem> submissions = new ArrayList<SubmissionSetItem>();
        HashMap<String, AssociationItem> associationMap = new HashMap<String, AssociationItem>();

        getHistory(audit_parameter,
                uuid,
                home_community_id,
                document,
                submission,
                association,
                documents,
                submissions,
                associationMap,
                association_status,
                metadata_level);

        // The map's values become the association list, in HashMap iteration order.
        List<AssociationItem> associations = new ArrayList<AssociationItem>();
        Iterator<AssociationItem> itemIterator = associationMap.values()
                .iterator();
        while (itemIterator.hasNext()) {
            associations.add(itemIterator.next());
        }

        ResultParser parser = new ResultParser();
        return parser.createDocumentRelationShip(associations,
                submissions,
                null,
                documents,
                new PatientContent(),
                true);
    }

    /**
     * Handles the start document: it records the document, its first submission set and its
     * associations, then parses them into a small tree that decides where to go next. If the
     * parsed first document has child documents and a size of -1, the walk goes backwards through
     * getDocumentPastHistory. Then each child with size -1, or each size -1 grandchild under a
     * child of another size, is followed forwards.
     */
    private void getHistory(XdsAuditParameter audit_parameter, String uuid, String home_community_id,
            List<DocumentItem> documents, List<SubmissionSetItem> submissions, List<AssociationItem> associations,
            List<DocumentItem> documentList, List<SubmissionSetItem> submissionList,
            HashMap<String, AssociationItem> associationMap, String[] association_status, String metadata_level)
            throws SException {

        // addDocumentToList stores a clone of the first fetched document only if its UUID is not
        // yet recorded, but the first submission set is added every time.
        addDocumentToList(documentList,
                documents);
        submissionList.add(submissions.get(0));

        for (AssociationItem association : associations) {
            String id = association.getId();

            // The first association seen for an id wins; later visits never replace an entry.
            if (!associationMap.containsKey(id)) {
                associationMap.put(id,
                        association);
            }
        }

        ResultParser parser = new ResultParser();
        PatientContent patientContent = new PatientContent();

        // The tree parsed here covers only this document's own results. It steers the recursion
        // and is not returned.
        patientContent = parser.createDocumentRelationShip(associations,
                submissions,
                null,
                documents,
                patientContent,
                true);

        // Stops when the parser produced no document, or when the first document has no child
        // documents. In the second case, even a size of -1 on the document itself is not followed.
        if (patientContent.getDocuments()
                .size() == 0)
            return;

        if (!patientContent.getDocuments()
                .get(0).hasChildDocuments())
            return;

        // The caller's uuid is passed as init_uuid, so the past walk can skip that document when
        // it meets it among grandchildren.
        if (patientContent.getDocuments()
                .get(0).getSize()
                        .longValue() == -1L) {
            String uniqueid = patientContent.getDocuments()
                    .get(0).getUUID();
            getDocumentPastHistory(audit_parameter,
                    uniqueid,
                    uuid,
                    home_community_id,
                    documentList,
                    submissionList,
                    associationMap,
                    association_status,
                    metadata_level);
        }
        List<DocumentItem> childs = patientContent.getDocuments()
                .get(0).getChildDocuments();

        // Only two levels below the first document are inspected: its children, and the children
        // of any child whose size is not -1.
        for (DocumentItem child : childs) {
            if (child.getSize()
                    .longValue() == -1L) {
                String uniqueid = child.getUUID();
                getDocumentFutureHistory(audit_parameter,
                        uniqueid,
                        home_community_id,
                        documentList,
                        submissionList,
                        associationMap,
                        association_status,
                        metadata_level);
            } else if (child.hasChildDocuments()) {
                List<DocumentItem> subchilds = child.getChildDocuments();
                for (DocumentItem subchild : subchilds) {
                    if (subchild.getSize()
                            .longValue() == -1L) {
                        String subchilduniqueid = subchild.getUUID();
                        getDocumentFutureHistory(audit_parameter,
                                subchilduniqueid,
                                home_community_id,
                                documentList,
                                submissionList,
                                associationMap,
                                association_status,
                                metadata_level);
                    }
                }
            }
        }
    }

    /**
     * Walks one step into the past from uuid. It fetches that document and its submission set,
     * records them in the shared accumulators and parses them. It recurses further back while the
     * parsed document's size is -1, and follows grandchildren forward unless their UUID equals
     * init_uuid.
     */
    private void getDocumentPastHistory(XdsAuditParameter audit_parameter, String uuid, String init_uuid,
            String home_community_id, List<DocumentItem> documents, List<SubmissionSetItem> submissions,
            HashMap<String, AssociationItem> associationMap, String[] association_status, String metadata_level)
            throws SException {
        // These are the shorter query overloads, so association_status and metadata_level do not
        // reach these two calls; they are only passed on to further steps.
        List<DocumentItem> documentList = getDocumentsAndAssociations(audit_parameter,
                new String[] { uuid },
                null,
                home_community_id);
        List<SubmissionSetItem> submissionList = getSubmissionSets(audit_parameter,
                new String[] { uuid },
                home_community_id);

        List<AssociationItem> associationList = documentList.get(0)
                .getAssociationItems();

        addDocumentToList(documents,
                documentList);
        // The first submission set is appended on each step, even when the document was already
        // recorded.
        submissions.add(submissionList.get(0));

        for (AssociationItem association : associationList) {
            String id = association.getId();

            if (!associationMap.containsKey(id)) {
                associationMap.put(id,
                        association);
            }
        }

        ResultParser parser = new ResultParser();
        PatientContent patientContent = new PatientContent();

        patientContent = parser.createDocumentRelationShip(associationList,
                submissionList,
                null,
                documentList,
                patientContent,
                true);

        if (patientContent.getDocuments()
                .size() == 0)
            return;

        if (!patientContent.getDocuments()
                .get(0).hasChildDocuments())
            return;

        // The recursive call passes this step's uuid as the new init_uuid, so each deeper step
        // skips the document fetched here.
        if (patientContent.getDocuments()
                .get(0).getSize()
                        .longValue() == -1L) {
            String uniqueid = patientContent.getDocuments()
                    .get(0).getUUID();
            getDocumentPastHistory(audit_parameter,
                    uniqueid,
                    uuid,
                    home_community_id,
                    documents,
                    submissions,
                    associationMap,
                    association_status,
                    metadata_level);
        }
        List<DocumentItem> childs = patientContent.getDocuments()
                .get(0).getChildDocuments();

        // Only grandchildren under a child that has more than one child are considered, so a lone
        // grandchild is never followed from here. Example: a child with subchildren X (size -1)
        // and the init_uuid document starts a future walk for X only.
        for (DocumentItem child : childs) {
            if (child.hasChildDocuments()) {
                List<DocumentItem> subchilds = child.getChildDocuments();
                if (subchilds.size() > 1) {
                    for (DocumentItem subchild : subchilds) {
                        if (subchild.getSize()
                                .longValue() == -1L
                                && !Objects.equals(subchild.getUUID(), init_uuid)) {
                            String subchilduniqueid = subchild.getUUID();
                            getDocumentFutureHistory(audit_parameter,
                                    subchilduniqueid,
                                    home_community_id,
                                    documents,
                                    submissions,
                                    associationMap,
                                    association_status,
                                    metadata_level);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks forward from uuid. It records the document, its first submission set and its
     * associations, then parses them. It recurses into each child of size -1. Under a child of any
     * other size, it recurses into every grandchild. Recursion depth follows the data, and
     * addDocumentToList keeps one copy per document UUID in the shared list.
     */
    private void getDocumentFutureHistory(XdsAuditParameter audit_parameter, String uuid, String home_community_id,
            List<DocumentItem> documents, List<SubmissionSetItem> submissions,
            HashMap<String, AssociationItem> associationMap, String[] association_status, String metadata_level)
            throws SException {
        List<DocumentItem> documentList = getDocumentsAndAssociations(audit_parameter,
                new String[] { uuid },
                null,
                association_status,
                metadata_level,
                home_community_id);
        List<SubmissionSetItem> submissionList = getSubmissionSets(audit_parameter,
                new String[] { uuid },
                metadata_level,
                home_community_id);
        List<AssociationItem> associationList = documentList.get(0)
                .getAssociationItems();

        addDocumentToList(documents,
                documentList);
        submissions.add(submissionList.get(0));

        for (AssociationItem association : associationList) {
            String id = association.getId();

            if (!associationMap.containsKey(id)) {
                associationMap.put(id,
                        association);
            }
        }
        ResultParser parser = new ResultParser();
        PatientContent patientContent = new PatientContent();

        // includeHistory is false here, unlike the start step and the past steps.
        patientContent = parser.createDocumentRelationShip(associationList,
                submissionList,
                null,
                documentList,
                patientContent,
                false);

        if (patientContent.getDocuments()
                .size() == 0)
            return;

        if (!patientContent.getDocuments()
                .get(0).hasChildDocuments())
            return;

        List<DocumentItem> childs = patientContent.getDocuments()
                .get(0).getChildDocuments();

        for (DocumentItem childDocument : childs) {
            if (childDocument.getSize()
                    .longValue() == -1L) {
                String uuidd = childDocument.getUUID();
                getDocumentFutureHistory(audit_parameter,
                        uuidd,
                        home_community_id,
                        documents,
                        submissions,
                        associationMap,
                        association_status,
                        metadata_level);
            } else if (childDocument.hasChildDocuments()) {
                List<DocumentItem> subchilds = childDocument.getChildDocuments();
                // Unlike getHistory, every grandchild is followed here, whatever its size.
                for (DocumentItem subchild : subchilds) {
                    getDocumentFutureHistory(audit_parameter,
                            subchild.getUUID(),
                            home_community_id,
                            documents,
                            submissions,
                            associationMap,
                            association_status,
                            metadata_level);
                }
            }

        }

    }

    /**
     * Adds a clone of the first element of documents unless a document with the same UUID is
     * already in documentList; later elements are ignored. In each call, the first argument is the
     * shared accumulator and the second a fresh query result. The clone keeps the accumulator's
     * entry separate from the objects the caller then passes to createDocumentRelationShip.
     */
    private void addDocumentToList(List<DocumentItem> documentList, List<DocumentItem> documents) {
        boolean allready_added = false;
        for (DocumentItem document : documentList) {
            if (document.getUUID()
                    .equals(documents.get(0)
                            .getUUID())) {
                allready_added = true;
            }
        }
        if (!allready_added)
            documentList.add(clone(documents.get(0)));
    }

    /**
     * Groups the UUIDs of each document and of every previous version by home community and
     * patient. A previous version with a different home community or patient lands under its own
     * key.
     */
    private HashMap<HomePatient, List<String>> filterDocuments(List<DocumentItem> documents) {
        HashMap<HomePatient, List<String>> home_uuid_map = new HashMap<HomePatient, List<String>>();
        for (DocumentItem document : documents) {

            addItem(home_uuid_map,
                    document.getHomeCommunityID(),
                    document.getPatientID(),
                    document.getUUID());
            DocumentItem previousDocument = document.getPreviousVersionDocument();
            while (previousDocument != null) {
                addItem(home_uuid_map,
                        previousDocument.getHomeCommunityID(),
                        previousDocument.getPatientID(),
                        previousDocument.getUUID());
                previousDocument = previousDocument.getPreviousVersionDocument();
            }

        }
        return home_uuid_map;
    }

    /**
     * Applies the same grouping as filterDocuments to folders and their previous-version chains.
     */
    private HashMap<HomePatient, List<String>> filterFolder(List<FolderItem> folders) {
        HashMap<HomePatient, List<String>> home_uuid_map = new HashMap<HomePatient, List<String>>();
        for (FolderItem folder : folders) {

            addItem(home_uuid_map,
                    folder.getHomeCommunityID(),
                    folder.getPatientID(),
                    folder.getUUID());
            FolderItem previousFolder = folder.getPreviousVersionFolder();

            while (previousFolder != null) {
                addItem(home_uuid_map,
                        previousFolder.getHomeCommunityID(),
                        previousFolder.getPatientID(),
                        previousFolder.getUUID());
                previousFolder = previousFolder.getPreviousVersionFolder();
            }

        }
        return home_uuid_map;
    }

    /**
     * Submission sets are not followed through versions here, so only each set's own UUID is
     * added.
     */
    private HashMap<HomePatient, List<String>> filterSubmissionSet(List<SubmissionSetItem> submissions) {
        HashMap<HomePatient, List<String>> home_uuid_map = new HashMap<HomePatient, List<String>>();
        for (SubmissionSetItem submission : submissions) {
            addItem(home_uuid_map,
                    submission.getHomeCommunityID(),
                    submission.getPatientID(),
                    submission.getUUID());
        }
        return home_uuid_map;
    }

    /**
     * Drops items with a null home community id, so they never reach the submission-set or
     * association queries. A UUID already listed under the same key is not added again. Example:
     * adding u1 twice under (h1, p1) leaves [u1].
     */
    private void addItem(HashMap<HomePatient, List<String>> home_uuid_map, String home, String patientId, String uuid) {
        if (home == null)
            return;

        List<String> list = home_uuid_map.get(new HomePatient(home,
                patientId));
        if (list == null) {
            list = new ArrayList<String>();
            list.add(uuid);
            home_uuid_map.put(new HomePatient(home,
                    patientId),
                    list);
        } else {
            if (!list.contains(uuid))
                list.add(uuid);
        }

    }

    /**
     * Only keys already in document_map receive UUIDs. Example: document_map {(h,p):[d1]} and
     * submission_map {(h,p):[s1], (h2,p):[s2]} give {(h,p):[d1,s1]}, and s2 is dropped. Lists
     * change in place without removing duplicates. Callers run this after getSubmissions, which
     * therefore reads the unmerged lists.
     */
    private HashMap<HomePatient, List<String>> mergeUUID(HashMap<HomePatient, List<String>> document_map,
            HashMap<HomePatient, List<String>> submission_map,
            HashMap<HomePatient, List<String>> folder_map) {

        Iterator<HomePatient> home = submission_map.keySet()
                .iterator();
        while (home.hasNext()) {
            HomePatient homePatient = home.next();

            List<String> uuids = document_map.get(homePatient);
            if (uuids != null) {
                uuids.addAll(submission_map.get(homePatient));
            }
        }

        if (folder_map != null) {
            home = folder_map.keySet()
                    .iterator();
            while (home.hasNext()) {
                HomePatient homePatient = home.next();

                List<String> uuids = document_map.get(homePatient);
                if (uuids != null) {
                    uuids.addAll(folder_map.get(homePatient));
                }
            }
        }
        return document_map;
    }

    /**
     * Issues one submission-set query per documentMap key, then one per folderMap key when
     * folderMap is not null. Only the key's home community id goes to the query; the patient part
     * just separates UUID groups. Results are concatenated without removing duplicates.
     */
    private List<SubmissionSetItem> getSubmissions(XdsAuditParameter audit_parameter,
            HashMap<HomePatient, List<String>> documentMap, HashMap<HomePatient, List<String>> folderMap)
            throws SException {
        List<SubmissionSetItem> submissionList = new ArrayList<SubmissionSetItem>();
        Iterator<HomePatient> home = documentMap.keySet()
                .iterator();
        while (home.hasNext()) {
            HomePatient homePatient = home.next();

            List<String> uuids = documentMap.get(homePatient);
            List<SubmissionSetItem> submissions = getSubmissionSets(audit_parameter,
                    uuids.toArray(new String[0]),
                    homePatient.getHomeCommunityId());
            for (SubmissionSetItem submission : submissions) {
                submissionList.add(submission);
            }
        }

        if (folderMap != null) {
            home = folderMap.keySet()
                    .iterator();
            while (home.hasNext()) {
                HomePatient homePatient = home.next();

                List<String> uuids = folderMap.get(homePatient);
                List<SubmissionSetItem> submissions = getSubmissionSets(audit_parameter,
                        uuids.toArray(new String[0]),
                        homePatient.getHomeCommunityId());
                for (SubmissionSetItem submission : submissions) {
                    submissionList.add(submission);
                }
            }
        }
        return submissionList;
    }

    /**
     * Overload over a HomePatient map: one association query per key, using that key's UUIDs and
     * home community id. Results are concatenated in key iteration order.
     */
    private List<AssociationItem> getAssociations(XdsAuditParameter audit_parameter,
            HashMap<HomePatient, List<String>> home_uuid_map)
                    throws SException {
        List<AssociationItem> association_list = new ArrayList<AssociationItem>();
        Iterator<HomePatient> home = home_uuid_map.keySet()
                .iterator();
        while (home.hasNext()) {
            HomePatient homePatient = home.next();

            List<String> uuids = home_uuid_map.get(homePatient);
            List<AssociationItem> associations = getAssociations(audit_parameter,
                    uuids.toArray(new String[0]),
                    homePatient.getHomeCommunityId());
            for (AssociationItem association : associations) {
                association_list.add(association);
            }
        }

        return association_list;
    }

    // Map key made of home community id and patient id
    class HomePatient {
        /**
         * Either part may be null, but addItem only builds keys with a non-null home community id.
         */
        private String homeCommunityId = null;
        private String patientId = null;

        public HomePatient(String homeCommunityId, String patientId) {
            super();
            this.homeCommunityId = homeCommunityId;
            this.patientId = patientId;
        }

        public String getHomeCommunityId() {
            return homeCommunityId;
        }

        public String getPatientId() {
            return patientId;
        }

        /**
         * The string form is the key's whole identity; hashCode and equals both work on it.
         * Example: ("h1", "p1") becomes "h1|p1", and a null patient id gives "h1|null".
         */
        public String toString() {
            return homeCommunityId + "|" + patientId;
        }

        public int hashCode() {
            int i = toString().hashCode();
            System.out.println(i);
            return i;
        }

        public boolean equals(Object obj) {
            if (obj == null)
                return false;

            return toString().equals(obj.toString());
        }

    }

    /**
     * Builds a new DocumentItem from the same UUID and copies the listed metadata fields into it.
     * Author entries are rebuilt one by one as new AuthorMetadata objects; the other values are
     * handed over through the setters. Anything not set here, such as child documents,
     * associations or previous versions, stays as the DocumentItem constructor leaves it.
     */
    private DocumentItem clone(DocumentItem item) {
        DocumentItem clone = new DocumentItem(item.getUUID());
        clone.setUniqueID(item.getUniqueID());
        List<AuthorMetadata> authors = item.getAuthor();
        List<AuthorMetadata> authorClone = new ArrayList<>();
        // When the source has no author list, setAuthor is not called and the clone keeps its
        // constructor default.
        if (authors != null) {
            for (AuthorMetadata author : authors) {
                AuthorMetadata cloneData = new AuthorMetadata(author.getAuthorInstitution(),
                        author.getAuthorPerson(),
                        author.getAuthorTelecommunication());
                cloneData.setAuthorRole(author.getAuthorRole());
                cloneData.setAuthorSpeciality(author.getAuthorSpeciality());
                authorClone.add(cloneData);
            }
            clone.setAuthor(authorClone);
        }
        clone.setClassCode(item.getClassCode());
        clone.setConfidentialityCode(item.getConfidentialityCode());
        clone.setCreationTime(item.getCreationTimeCalendar());
        clone.setDescription(item.getDescription());
        clone.setDocumentStatus(item.getDocumentStatus());
        clone.setEventCode(item.getEventCode());
        clone.setFormatCode(item.getFormatCode());
        clone.setHash(item.getHash());
        clone.setHealthcareFacilityCode(item.getHealthcareFacilityCode());
        clone.setHomeCommunityID(item.getHomeCommunityID());
        clone.setLanguageCode(item.getLanguageCode());
        clone.setLegalAuthenticator(item.getLegalAuthenticator());
        clone.setMimeType(item.getMimeType());
        clone.setName(item.getName());
        clone.setPatientID(item.getPatientID());
        clone.setPracticeSettingCode(item.getPracticeSettingCode());
        clone.setRepositoryUniqueID(item.getRepositoryUniqueID());
        clone.setServiceStartTime(item.getServiceStartTimeCalendar());
        clone.setServiceStopTime(item.getServiceStopTimeCalendar());
        clone.setSize(item.getSize());
        clone.setSourceRecordTargetID(item.getSourceRecordTargetID());
        clone.setSourceRecordTargetInfo(item.getSourceRecordTargetInfo());
        clone.setParentDocumentID(item.getParentDocumentID());
        clone.setParentDocumentRelationship(item.getParentDocumentRelationship());
        return clone;
    }

}
