/*
 * Holds folder metadata on top of the Metadata base: a list of IHEClassification codes and a flag
 * telling whether the folder is to be created. The no-argument constructor generates an
 * identifier, and the other takes one. toString prints the flag, then the base class text, then
 * each code.
 */
package com.lanbelor.xds.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder metadata
 */
public class FolderMetadata extends Metadata {

	private static final long serialVersionUID = 6440462619211832877L;

	/**
	 * Starts empty. After setCodeList(null), addCodeList and removeCodeList throw
	 * NullPointerException, while toString skips the list.
	 */
	private List<IHEClassification> code_list = new ArrayList<IHEClassification>();

	private boolean createFolder = false;

	public FolderMetadata () {
		createUniqueID();
	}
	
	/**
	 * @param uuid
	 */
	public FolderMetadata (String uuid) {
		setUUID(uuid);
	}
	
	public List<IHEClassification> getCodeList(){
		return code_list;
	}
	
	/**
	 * @param c
	 */
	public void addCodeList(IHEClassification c){
		code_list.add(c);
	}	
	
	public void setCodeList(List<IHEClassification> folderCodeList) {
		this.code_list = folderCodeList;
	}

	/**
	 * @param c
	 */
	public void removeCodeList(IHEClassification c){
		// Matches by identity, since IHEClassification does not override equals.
		code_list.remove(c);
	}	
	
	
	/**
	 * @param createFolder
	 */
	public void setCreateFolder(boolean createFolder) {
		this.createFolder = createFolder;
	}

	public boolean isCreateFolder() {
		return createFolder;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();	
		buffer.append("\n--> Folder Metadata <--");
		buffer.append("\n\tcreate Folder:            " + isCreateFolder());
		buffer.append(super.toString());
		if(getCodeList()!=null){
			for(IHEClassification folderCode: getCodeList())
				buffer.append("\n\tCodeList:                 " +folderCode);
		}
		return buffer.toString();
	}
}
