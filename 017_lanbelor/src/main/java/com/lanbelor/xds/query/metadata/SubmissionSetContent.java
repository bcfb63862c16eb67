/*
 * Query result for one submission set, kept in its own field beside the inherited folder and
 * document lists. getFolder returns the first folder and throws IndexOutOfBoundsException when
 * there is none. toString begins with the submission set's own dump, so it throws
 * NullPointerException until a submission set has been set, and then prints each folder and
 * document.
 */
package com.lanbelor.xds.query.metadata;

import java.util.List;

public class SubmissionSetContent extends BaseContent {
    private SubmissionSetItem submission_set = null;

    public void setSubmissionSet(SubmissionSetItem submission_set) {
        this.submission_set = submission_set;
    }

    public SubmissionSetItem getSubmissionSet() {
        return this.submission_set;
    }

    public FolderItem getFolder() {
        return this.getFolders().get(0);
    }

    /**
     * Unlike FolderContent, this returns the content's own document list rather than the documents
     * of its first folder.
     */
    @Override
    public List<DocumentItem> getDocuments() {
        return super.getDocuments();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("*********************************************************************************************************************\n");
        buffer.append("SubmissionSetContent\n");
        buffer.append(this.getSubmissionSet().toString() + "\n");
        if (this.getFolders() != null) {
            for (FolderItem folder : this.getFolders()) {
                buffer.append(folder + "\n");
            }
        }
        if (this.getDocuments() != null) {
            for (DocumentItem document : this.getDocuments()) {
                buffer.append(document + "\n");
            }
        }
        buffer.append("*********************************************************************************************************************\n");
        return buffer.toString();
    }
}
