/*
 * Describes a find-folders query as a set of tag definitions: four static tags, keyed by their id
 * strings in one shared readerMap, each paired with a reader from XdsTagReaderFac. Both
 * constructors hand the DOM element and a type code to XdsObjBase, and getReaderMap exposes the
 * same static table to code holding the base type. toString prints a header with the id, plus the
 * tag map only when the config asks for tags.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

import java.util.HashMap;

import org.w3c.dom.Element;

public class XdsQueryFindFolders extends XdsObjBase {

	/**
	 * Static, so every instance and both getters share one map, filled once by the static block
	 * below.
	 */
	private static HashMap<String,XdsTagBase> readerMap = new HashMap<String,XdsTagBase>();
	
	public static final XdsTagString T_QID							= new XdsTagString			("id"					,"QID"					, XdsTagReaderFac.getTagReaderID());
	public static final XdsTagString T_PatId						= new XdsTagString			("$XDSFolderPatientId"	,"FolderPatientId"		, XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagStringList T_FolderStatus				= new XdsTagStringList		("$XDSFolderStatus"		,"FolderStatus"			, XdsTagReaderFac.getTagReaderSlotMulti());
	public static final XdsTagClassificationList T_FolderClassCodeList	= new XdsTagClassificationList	("$XDSFolderCodeList"	,"FolderCodeList"	, XdsTagReaderFac.getTagReaderSlotClassificationList());
	
	static {
		
		// Keys come from getId(), so the id strings such as "id" or "$XDSFolderPatientId" must
		// differ, or a later put replaces an earlier tag.
		readerMap.put(T_QID.getId(), T_QID);
		readerMap.put(T_PatId.getId(), T_PatId);
		readerMap.put(T_FolderStatus.getId(), T_FolderStatus);
		readerMap.put(T_FolderClassCodeList.getId(), T_FolderClassCodeList);
	}
	
	
	XdsQueryFindFolders (XdsObjFacCfg cfg, Element elem) throws Exception {
		// Default type here is TYPE_QUERY_FindFolders, passed to XdsObjBase unchanged.
		super(cfg, null,elem, TYPE_QUERY_FindFolders);
	}
	
	XdsQueryFindFolders (XdsObjFacCfg cfg, Element elem, int type) throws Exception {
		super(cfg, null,elem, type);
	}
	
	
	@Override
	public String toString(XdsObjToStringCfg cfg) {
		return toString(cfg, 0);
	}
	
	@Override
	public String toString(XdsObjToStringCfg cfg, int indentLevel) {
		String s = "< XdsQueryFindFolders > " +  getId();
		
		if(cfg != null && cfg.isPrintTags()){
			s+=tagMapToString(cfg, indentLevel);
		}
	
		return s + "\n"; 
	}

	@Override
	public String toString() {
		return toString(null, 0);
	}
	
	

	public static HashMap<String, XdsTagBase> getReaderMapS() {
		return readerMap;
	}
	
	@Override
	public HashMap<String, XdsTagBase> getReaderMap() {
		return readerMap;
	}
}
