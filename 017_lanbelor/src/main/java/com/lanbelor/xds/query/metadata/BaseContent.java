/*
 * Base container for query results, holding separate lists of folders, documents, submission sets
 * and associations. Folders and documents are added only when no entry with the same UUID is
 * present, while submission sets and associations are appended without any check. Removal first
 * tries List.remove and then falls back to a UUID match. Subclasses decide which of the protected
 * list getters become public.
 */
package com.lanbelor.xds.query.metadata;

import java.util.ArrayList;
import java.util.List;

public class BaseContent {
    private List<FolderItem> folders = new ArrayList<FolderItem>();
    private List<DocumentItem> documents = new ArrayList<DocumentItem>();
    private List<SubmissionSetItem> submissionSets = new ArrayList<SubmissionSetItem>();
    private List<AssociationItem> associations = new ArrayList<AssociationItem>();

    public BaseContent() {
    }

    /**
     * A null entry or a null fi skips the comparison, so a null fi is always appended. A non-null
     * fi whose UUID is already present is dropped silently.
     */
    public void addFolder(FolderItem fi) {
        for (FolderItem folder : this.folders) {
            if (folder == null || fi == null ||
                !folder.getUUID().equals(fi.getUUID())) continue;
            return;
        }
        this.folders.add(fi);
    }

    /**
     * Replaces the list reference itself, so later adds go into the caller's list.
     */
    public void setFolders(List<FolderItem> fi) {
        this.folders = fi;
    }

    protected List<FolderItem> getFolders() {
        return this.folders;
    }

    /**
     * Returns fi whenever something was removed, even if the removed entry was a different object
     * with the same UUID. Returns null when nothing matched. Returning right after the removal
     * stops the loop from continuing over the changed list.
     */
    public FolderItem removeFolder(FolderItem fi) {
        if (this.folders.remove(fi)) {
            return fi;
        }
        for (FolderItem folder : this.folders) {
            if (folder.getUUID().equals(fi.getUUID())) {
                this.folders.remove(folder);
                return fi;
            }
        }
        return null;
    }

    public void addDocument(DocumentItem di) {
        for (DocumentItem document : this.documents) {
            if (document == null || di == null ||
                !document.getUUID().equals(di.getUUID())) continue;
            return;
        }
        this.documents.add(di);
    }

    public void setDocuments(List<DocumentItem> di) {
        this.documents = di;
    }

    public List<DocumentItem> getDocuments() {
        return this.documents;
    }

    public DocumentItem removeDocument(DocumentItem di) {
        if (this.documents.remove(di)) {
            return di;
        }
        for (DocumentItem document : this.documents) {
            if (document.getUUID().equals(di.getUUID())) {
                this.documents.remove(document);
                return di;
            }
        }
        return null;
    }

    /**
     * Searches each folder's own document list in turn and removes the first entry equal to di or
     * sharing its UUID. Because getDocuments returns the folder's live list, the folder itself
     * changes. Returns that folder, or null if no folder held the document.
     */
    public FolderItem removeFolderDocument(DocumentItem di) {
        for (FolderItem folder : this.folders) {
            List<DocumentItem> documents = folder.getDocuments();
            if (documents.remove(di)) {
                return folder;
            }
            for (DocumentItem document : documents) {
                if (document.getUUID().equals(di.getUUID())) {
                    documents.remove(document);
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Unlike folders and documents, no duplicate check is made here or in addAssociation.
     */
    public void addSubmissionSet(SubmissionSetItem ssi) {
        this.submissionSets.add(ssi);
    }

    public void setSubmissionSets(List<SubmissionSetItem> ssi) {
        this.submissionSets = ssi;
    }

    protected List<SubmissionSetItem> getSubmissionSets() {
        return this.submissionSets;
    }

    public void addAssociation(AssociationItem ai) {
        this.associations.add(ai);
    }

    public void setAssociations(List<AssociationItem> ai) {
        this.associations = ai;
    }

    protected List<AssociationItem> getAssociations() {
        return this.associations;
    }
}
