/*
 * Extends FolderMetadata with what a registry query returns for one folder: status, last update
 * time, logical id, version and home community. It also links to a previous version, a submission
 * set, the documents it holds and its associations. Documents are deduplicated by UUID when added
 * and removed by UUID; associations are replaced by id or appended.
 * BaseContent.removeFolderDocument edits the list from getDocuments directly, so that list is the
 * folder's live state. toString renders the metadata, these fields and, by flags, the nested
 * objects, each one tab deeper.
 */
package com.lanbelor.xds.query.metadata;

import com.lanbelor.xds.metadata.FolderMetadata;

import java.util.ArrayList;
import java.util.List;

public class FolderItem extends FolderMetadata {
    private static final long serialVersionUID = -1614533626466252949L;
    private String folder_status = null;
    private String lastUpdateTime = null;
    private String home_community_id = null;
    private String lid = null;
    private String version = null;
    private FolderItem previous_version_folder = null;
    private SubmissionSetItem submission_set;
    /**
     * Also changed from outside through the list returned by getDocuments.
     */
    private List<DocumentItem> documents = new ArrayList<DocumentItem>();
    private List<AssociationItem> associations = new ArrayList<AssociationItem>();

    public FolderItem(String uuid) {
        this.setUUID(uuid);
    }

    public String getFolderStatus() {
        return this.folder_status;
    }

    public void setFolderStatus(String folder_status) {
        this.folder_status = folder_status;
    }

    public String getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getHomeCommunityID() {
        return this.home_community_id;
    }

    public void setHomeCommunityID(String home_community_id) {
        this.home_community_id = home_community_id;
    }

    public String getLogicalID() {
        return this.lid;
    }

    public void setLogicalID(String lid) {
        this.lid = lid;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPreviousVersionFolder(FolderItem fi) {
        this.previous_version_folder = fi;
    }

    public FolderItem getPreviousVersionFolder() {
        return this.previous_version_folder;
    }

    public boolean hasPreviousVersionFolder() {
        return this.previous_version_folder != null;
    }

    public void setSubmissionSet(SubmissionSetItem ssi) {
        this.submission_set = ssi;
    }

    public SubmissionSetItem getSubmissionSet() {
        return this.submission_set;
    }

    /**
     * An existing entry with the same UUID makes this a no-op. A null di skips every comparison
     * and is appended.
     */
    public void addDocument(DocumentItem di) {
        for (DocumentItem document : this.documents) {
            if (document == null || di == null ||
                !document.getUUID().equals(di.getUUID())) continue;
            return;
        }
        this.documents.add(di);
    }

    /**
     * Scans the whole list, keeps the last entry whose UUID matches, and then removes that one
     * entry with List.remove. A null di removes nothing.
     */
    public void removeDocument(DocumentItem di) {
        DocumentItem remove = null;
        for (DocumentItem document : this.documents) {
            if (document == null || di == null ||
                !document.getUUID().equals(di.getUUID())) continue;
            remove = document;
        }
        if (remove != null) {
            this.documents.remove(remove);
        }
    }

    public List<DocumentItem> getDocuments() {
        return this.documents;
    }

    /**
     * Same rule as DocumentItem.addAssociationItem. An entry with the same id is replaced at its
     * position, otherwise ai is appended, and a null ai is ignored.
     */
    public void addAssociationItem(AssociationItem ai) {
        if (ai == null) {
            return;
        }
        int index = 0;
        for (AssociationItem association : this.associations) {
            if (ai.getId() != null && ai.getId().equals(association.getId())) {
                this.associations.set(index, ai);
                return;
            }
            ++index;
        }
        this.associations.add(ai);
    }

    public void setAssociationItems(ArrayList<AssociationItem> ai) {
        this.associations = ai;
    }

    /**
     * Unlike the DocumentItem getter, this returns null after setAssociationItems(null); toString
     * checks for that.
     */
    public List<AssociationItem> getAssociationItems() {
        return this.associations;
    }

    public String toString() {
        return this.toString(true, true, true, "");
    }

    @Override
    public String toString(String tab) {
        return this.toString(true, true, true, tab);
    }

    public String toString(boolean printSubSet, boolean printDocs, boolean printAssocItem) {
        return this.toString(printSubSet, printDocs, printAssocItem, "");
    }

    /**
     * Prints a "Folder Metadata" header before the inherited dump, then this folder's fields,
     * submission set, associations and documents as the flags allow.
     */
    public String toString(boolean printSubSet, boolean printDocs, boolean printAssocItems, String tab) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n" + tab + "--> Folder Metadata <--");
        buffer.append(super.toString(tab));
        buffer.append("\n" + tab + "--> Folder Item <--");
        buffer.append("\n\t" + tab + "Status:                   " + this.getFolderStatus());
        buffer.append("\n\t" + tab + "Last Update:              " + this.getLastUpdateTime());
        buffer.append("\n\t" + tab + "LID:                      " + this.getLogicalID());
        buffer.append("\n\t" + tab + "Version:                  " + this.getVersion());
        buffer.append("\n\t" + tab + "Home CommunityID:         " + this.getHomeCommunityID());
        if (printSubSet && this.getSubmissionSet() != null) {
            buffer.append("\n\n\t" + tab + "Folder SubmissionSet" + this.getSubmissionSet().toString(tab + "\t"));
        }
        if (printAssocItems && this.getAssociationItems() != null) {
            for (AssociationItem association : this.getAssociationItems()) {
                buffer.append("\n\n\t" + tab + "Folder Association" + association.toString(true, tab + "\t") + "\n");
            }
        }
        // Documents are rendered with DocumentItem.toString(tab), which turns all its flags on, so
        // their submission sets, associations and children appear as well.
        if (printDocs && this.getDocuments().size() != 0) {
            for (DocumentItem document : this.getDocuments()) {
                buffer.append("\n\n\t" + tab + "Folder Document" + document.toString(tab + "\t"));
            }
        }
        // Printed regardless of the flags; the previous folder in turn prints its own previous
        // version, so the whole version chain is rendered.
        FolderItem previousVersion = this.getPreviousVersionFolder();
        if (previousVersion != null) {
            buffer.append("\n\n\t" + tab + "Previous Folder Item " + previousVersion.toString(tab + "\t") + "\n");
        }
        return buffer.toString();
    }
}
