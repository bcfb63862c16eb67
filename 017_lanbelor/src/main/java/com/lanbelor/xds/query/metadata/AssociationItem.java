/*
 * Holds one association from query metadata: its id, status and type, and the source and target
 * ids it links. It can also carry an optional object relation, submission set and nested
 * association. The constructor fills the five core fields through the setters, and the rest are
 * set later. The toString overloads funnel into one method that builds an indented text dump; the
 * embedded submission set is printed one tab deeper than the association.
 */
package com.lanbelor.xds.query.metadata;

public class AssociationItem {
    /**
     * Has no getter; only toString reads it, and prints it only when it is not null.
     */
    private String objectRelation = null;
    private String association_status = null;
    private String id = null;
    private String source = null;
    private String target = null;
    private String association_type = null;
    private SubmissionSetItem submission_set = null;
    /**
     * Stored and returned through its accessors, but toString never prints it.
     */
    private AssociationItem association = null;

    public AssociationItem(String association_status, String id, String source, String target, String association_type) {
        this.setAssociationStatus(association_status);
        this.setId(id);
        this.setSource(source);
        this.setTarget(target);
        this.setAssociationType(association_type);
    }

    public void setObjectRelation(String objectRelation) {
        this.objectRelation = objectRelation;
    }

    public String getAssociationStatus() {
        return this.association_status;
    }

    public void setAssociationStatus(String association_status) {
        this.association_status = association_status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return this.source;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return this.target;
    }

    public void setAssociationType(String association_type) {
        this.association_type = association_type;
    }

    public String getAssociationType() {
        return this.association_type;
    }

    public void setSubmissionSet(SubmissionSetItem ssi) {
        this.submission_set = ssi;
    }

    public SubmissionSetItem getSubmissionSet() {
        return this.submission_set;
    }

    public void setAssociationItem(AssociationItem association) {
        this.association = association;
    }

    public AssociationItem getAssociationItem() {
        return this.association;
    }

    public String toString() {
        return this.toString(true);
    }

    public String toString(boolean printSubSet) {
        return this.toString(printSubSet, "");
    }

    /**
     * Each detail line is a newline, a tab and the caller's tab prefix, so tab "\t" yields lines
     * starting "\n\t\t". Status through type are printed even when null, appearing as "null".
     */
    public String toString(boolean printSubSet, String tab) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n" + tab + "--> Association <--");
        if (this.objectRelation != null) {
            buffer.append("\n\t" + tab + "ObjectRelation:             " + this.objectRelation);
        }
        buffer.append("\n\t" + tab + "Status:                     " + this.getAssociationStatus());
        buffer.append("\n\t" + tab + "ID:                         " + this.getId());
        buffer.append("\n\t" + tab + "Source:                     " + this.getSource());
        buffer.append("\n\t" + tab + "Target:                     " + this.getTarget());
        buffer.append("\n\t" + tab + "AssociationType:            " + this.getAssociationType());
        // DocumentItem and FolderItem pass true here, so an attached submission set is always
        // shown when their associations are printed.
        if (this.getSubmissionSet() != null && printSubSet) {
            buffer.append("\n\n\t" + tab + "Association SubmissionSet" + this.getSubmissionSet().toString(tab + "\t"));
        }
        return buffer.toString();
    }
}
