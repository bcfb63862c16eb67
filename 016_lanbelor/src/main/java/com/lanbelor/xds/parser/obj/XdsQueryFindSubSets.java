/*
 * Describes a find-submission-sets query with three static tags (query id, submission set patient
 * id and status list), registered by id in a shared readerMap. Construction passes the element and
 * a type code to XdsObjBase; the two-argument constructor fixes the type to
 * TYPE_QUERY_FindSubSets, while the other lets the caller choose it. getReaderMap returns the
 * static table itself.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

import java.util.HashMap;

import org.w3c.dom.Element;

public class XdsQueryFindSubSets extends XdsObjBase{

	private static HashMap<String,XdsTagBase> readerMap = new HashMap<String,XdsTagBase>();
	
	public static final XdsTagString T_QID						= new XdsTagString			("id"						,"QID"							, XdsTagReaderFac.getTagReaderID());
	public static final XdsTagString T_PatId					= new XdsTagString			("$XDSSubmissionSetPatientId"		,"SubmissionSetPatientId"				, XdsTagReaderFac.getTagReaderSlot());
	public static final XdsTagStringList T_SubSetStatus		= new XdsTagStringList		("$XDSSubmissionSetStatus"			,"SubmissionSetStatus"				, XdsTagReaderFac.getTagReaderSlotMulti());
	
	static {
		
		readerMap.put(T_QID.getId(), T_QID);
		readerMap.put(T_PatId.getId(), T_PatId);
		readerMap.put(T_SubSetStatus.getId(), T_SubSetStatus);
	}
	
	XdsQueryFindSubSets (XdsObjFacCfg cfg,Element elem) throws Exception{
		super(cfg, null,elem, TYPE_QUERY_FindSubSets);
	}

	XdsQueryFindSubSets (XdsObjFacCfg cfg,Element elem, int type) throws Exception {
		super(cfg,null, elem, type);
	}
	
	@Override
	public String toString(XdsObjToStringCfg cfg) {
		return toString(cfg, 0);
	}
	
	/**
	 * A null cfg, as passed by toString(), or printTags turned off yields only the header and id,
	 * e.g. "< XdsQueryFindSubSets > Q1" followed by a newline.
	 */
	@Override
	public String toString(XdsObjToStringCfg cfg, int indentLevel) {
		String s = "< XdsQueryFindSubSets > " +  getId();
		
		if(cfg != null && cfg.isPrintTags()){
			s+=tagMapToString(cfg,indentLevel);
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
