/*
 * Query result holding a single folder. getFolder returns the first entry of the inherited folder
 * list, and getDocuments returns that folder's own documents instead of the inherited document
 * list. With no folder added, getFolder, getDocuments and toString throw
 * IndexOutOfBoundsException.
 */
package com.lanbelor.xds.query.metadata;

import java.util.List;

public class FolderContent extends BaseContent {
    public FolderItem getFolder() {
        return this.getFolders().get(0);
    }

    @Override
    public List<DocumentItem> getDocuments() {
        return this.getFolder().getDocuments();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("*********************************************************************************************************************\n");
        buffer.append("FolderContent\n");
        buffer.append(this.getFolders().get(0).toString() + "\n");
        buffer.append("*********************************************************************************************************************\n");
        return buffer.toString();
    }
}
