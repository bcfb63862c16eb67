/*
 * Groups the folders, documents and associations found for one patient id. The overrides only make
 * the protected getters of BaseContent public and return the same live lists, so callers can
 * change the content through them. toString lists every folder and every document in full.
 */
package com.lanbelor.xds.query.metadata;

import java.util.List;

public class PatientContent extends BaseContent {
    private String patientID;

    public PatientContent() {
    }

    public PatientContent(String patientID) {
        this.setPatientID(patientID);
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public String getPatientID() {
        return this.patientID;
    }

    /**
     * Public access to the inherited folder list; duplicates by UUID are kept out only when items
     * go through addFolder.
     */
    @Override
    public List<FolderItem> getFolders() {
        return super.getFolders();
    }

    @Override
    public List<DocumentItem> getDocuments() {
        return super.getDocuments();
    }

    @Override
    public List<AssociationItem> getAssociations() {
        return super.getAssociations();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("*********************************************************************************************************************\n");
        buffer.append("PatientContent ID " + this.getPatientID() + "\n");
        // A null list occurs only after setFolders or setDocuments stored null. The default lists
        // are empty, and then only the section header is printed.
        if (this.getFolders() != null) {
            buffer.append("**************** Folders ****************\n");
            for (FolderItem folder : this.getFolders()) {
                buffer.append(folder + "\n");
            }
        }
        if (this.getDocuments() != null) {
            buffer.append("*************** Documents ***************\n");
            for (DocumentItem document : this.getDocuments()) {
                buffer.append(document + "\n");
            }
        }
        buffer.append("*********************************************************************************************************************\n");
        return buffer.toString();
    }
}
