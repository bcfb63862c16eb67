/*
 * Extends DocumentMetadataIntegrated with what a registry query returns for one document: status,
 * logical id, version, availability, home community, a previous version, a submission set,
 * associations and a parent/child tree. Parent and child links are kept in step, because
 * setParentDocument records the parent and then registers this item as one of the parent's
 * children. A parent keeps only the higher version when two children share a logical id and both
 * have non-empty versions. toString renders the item and, by flags, its related objects, indenting
 * each nested level by one more tab.
 */
package com.lanbelor.xds.query.metadata;

import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.DocumentResponse;

import java.util.ArrayList;
import java.util.List;

public class DocumentItem extends DocumentMetadataIntegrated {
    private static final long serialVersionUID = 1994486710219007110L;
    private String document_status = null;
    private String uri = null;
    private String home_community_id = null;
    private String lid = null;
    private String version = null;
    private String document_availability = null;
    /**
     * Separate from the parent/child tree; only toString follows this link.
     */
    private DocumentItem previous_version_document = null;
    private String object_type = null;
    private DocumentResponse byteResponse = null;
    private SubmissionSetItem submission_set = null;
    private DocumentItem parent_document = null;
    /**
     * Final, and changed only through addChildDocument and removeChildDocument; getChildDocuments
     * hands out this live list.
     */
    private final List<DocumentItem> child_documents = new ArrayList<DocumentItem>();
    private List<AssociationItem> associations = new ArrayList<AssociationItem>();

    /**
     * Only the UUID is set here; every other field starts as null or as an empty list.
     */
    public DocumentItem(String uuid) {
        this.setUUID(uuid);
    }

    public String getDocumentStatus() {
        return this.document_status;
    }

    public void setDocumentStatus(String document_status) {
        this.document_status = document_status;
    }

    public String getURI() {
        return this.uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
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

    public String getDocumentAvailability() {
        return this.document_availability;
    }

    public void setDocumentAvailability(String document_availability) {
        this.document_availability = document_availability;
    }

    public void setPreviousVersionDocument(DocumentItem di) {
        this.previous_version_document = di;
    }

    public DocumentItem getPreviousVersionDocument() {
        return this.previous_version_document;
    }

    public boolean hasPreviousVersionDocument() {
        return this.previous_version_document != null;
    }

    public String getObjectType() {
        return this.object_type;
    }

    public void setObjectType(String object_type) {
        this.object_type = object_type;
    }

    public DocumentResponse getDocumentResponse() {
        return this.byteResponse;
    }

    public void setDocumentResponse(DocumentResponse byteResponse) {
        this.byteResponse = byteResponse;
    }

    public void setSubmissionSet(SubmissionSetItem ssi) {
        this.submission_set = ssi;
    }

    public SubmissionSetItem getSubmissionSet() {
        return this.submission_set;
    }

    /**
     * Sets the field first, then adds this item to di's children through addChildDocument. If di
     * already holds a child with the same logical id and an equal or higher version, this item is
     * left out of di's list even though it points to di. A null di throws NullPointerException
     * after the field is set.
     */
    public void setParentDocument(DocumentItem di) {
        this.parent_document = di;
        di.addChildDocument(this);
    }

    /**
     * Clears the parent whichever di is passed, then removes this item from di's child list.
     */
    public void removeParentDocument(DocumentItem di) {
        this.parent_document = null;
        di.removeChildDocument(this);
    }

    public DocumentItem getParentDocument() {
        return this.parent_document;
    }

    public boolean hasParentDocument() {
        return this.parent_document != null;
    }

    /**
     * Walks parent links upward recursively and returns the topmost item, or this item when it has
     * no parent.
     */
    public DocumentItem getFirstDocument() {
        if (this.hasParentDocument()) {
            return this.getParentDocument().getFirstDocument();
        }
        return this;
    }

    /**
     * Children are compared only when both have a logical id and non-empty versions. Example:
     * children hold LID "a" version "1" and di is "a" version "2"; since 1 < 2, the old child is
     * removed and di is added. Adding "a" version "1.5" next finds 2 not below 1.5 and returns
     * without adding. Equal versions are also not added. A child without a logical id or version
     * is simply appended.
     */
    public void addChildDocument(DocumentItem di) {
        DocumentItem newerVersion = null;
        DocumentItem olderVersion = null;
        for (DocumentItem child : this.child_documents) {
            if (child.getLogicalID() == null || di.getLogicalID() == null || !child.getLogicalID().equals(di.getLogicalID()) || child.getVersion() == null || child.getVersion().length() == 0 || di.getVersion() == null || di.getVersion().length() == 0) continue;
            // Versions are parsed as doubles, so a non-numeric version makes the Double
            // constructor throw NumberFormatException.
            if (new Double(child.getVersion()) < new Double(di.getVersion())) {
                olderVersion = child;
                newerVersion = di;
                continue;
            }
            return;
        }
        if (newerVersion != null) {
            this.child_documents.remove(olderVersion);
            this.child_documents.add(newerVersion);
        } else {
            this.child_documents.add(di);
        }
    }

    public void removeChildDocument(DocumentItem di) {
        this.child_documents.remove(di);
    }

    public List<DocumentItem> getChildDocuments() {
        return this.child_documents;
    }

    public boolean hasChildDocuments() {
        return this.child_documents.size() != 0;
    }

    /**
     * An association whose id equals ai's id is replaced at the same position; otherwise ai is
     * appended. A null ai is ignored, and an ai with a null id is always appended.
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

    public List<AssociationItem> getAssociationItems() {
        // Covers a null list set through setAssociationItems. The empty list returned then is new,
        // so adding to it does not change this item.
        if (this.associations == null) {
            return new ArrayList<AssociationItem>();
        }
        return this.associations;
    }

    public String toString() {
        return this.toString(true, true, true, true);
    }

    @Override
    public String toString(String tab) {
        return this.toString(true, true, true, true, tab);
    }

    public String toString(boolean printSubSet, boolean printFolder, boolean printChildDocs, boolean printAssocItems) {
        return this.toString(printSubSet, printFolder, printChildDocs, printAssocItems, "");
    }

    /**
     * Starts with the inherited metadata dump, then this item's own fields. The submission set,
     * associations, previous version and children are each rendered with one extra tab. The
     * previous version is printed whatever the flags are.
     */
    public String toString(boolean printSubSet, boolean printFolder, boolean printChildDocs, boolean printAssocItems, String tab) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString(tab));
        buffer.append("\n" + tab + "--> Document Item <--");
        buffer.append("\n\t" + tab + "Status:                   " + this.getDocumentStatus());
        buffer.append("\n\t" + tab + "LID:                      " + this.getLogicalID());
        buffer.append("\n\t" + tab + "Version:                  " + this.getVersion());
        buffer.append("\n\t" + tab + "DocumentAvailabilty:      " + this.getDocumentAvailability());
        if (this.uri != null) {
            buffer.append("\n\t" + tab + "URI:                      " + this.uri);
        }
        buffer.append("\n\t" + tab + "Home CommunityID:         " + this.home_community_id);
        // Reads two custom slot values from the inherited metadata by their fixed slot names.
        buffer.append("\n\t" + tab + "ElgaFlag:                 " + this.getCustomSlotValue("urn:elga-bes:elgaFlag"));
        buffer.append("\n\t" + tab + "ElgaHash:                 " + this.getCustomSlotValue("urn:elga-bes:elgaHash"));
        if (printSubSet && this.getSubmissionSet() != null) {
            buffer.append("\n\n\t" + tab + "Document SubmissionSet" + this.getSubmissionSet().toString(tab + "\t"));
        }
        if (printAssocItems && this.getAssociationItems() != null) {
            for (AssociationItem association : this.getAssociationItems()) {
                buffer.append("\n\n\t" + tab + "Document Association" + association.toString(true, tab + "\t") + "\n");
            }
        }
        if (this.getPreviousVersionDocument() != null) {
            buffer.append("\n\n\t" + tab + "Previous Document" + this.getPreviousVersionDocument().toString(tab + "\t"));
        }
        // Children are rendered through toString(tab), which turns every flag on, so grandchildren
        // and their submission sets appear too.
        if (printChildDocs && this.getChildDocuments() != null) {
            for (DocumentItem childDocument : this.getChildDocuments()) {
                buffer.append("\n\n\t" + tab + "Child Document" + childDocument.toString(tab + "\t") + "\n");
            }
        }
        return buffer.toString();
    }
}
