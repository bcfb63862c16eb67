/*
 * Parsed GetAll stored query. Static tag descriptors name the query id and the slots it reads:
 * patient id, format and confidentiality codes, folder, submission-set and document status, and
 * document entry type. A shared reader map keyed by tag id collects these descriptors and is
 * returned by getReaderMap. The constructor is package-private, and XdsObjFac.createQGetAll calls
 * it.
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

public class XdsQGetAll extends XdsObjBase
{
	/**
	 * Declared before the tag constants so that it already exists when the static block fills it,
	 * since static initializers run in source order.
	 */
	private static HashMap<String,XdsTagBase> readerMap = new HashMap<String,XdsTagBase>();

	/**
	 * Each tag couples the name looked up in the request (the id attribute, or a $-prefixed slot
	 * name) with a label and a reader from XdsTagReaderFac; the list-typed tags use the
	 * multi-value or classification-list readers.
	 */
	public final static XdsTagString T_QID =
			new XdsTagString("id","QID",
					XdsTagReaderFac.getTagReaderID());

	public final static XdsTagString T_PatId =
			new XdsTagString("$patientId","GetAllPatientID",
					XdsTagReaderFac.getTagReaderSlot());

	public final static XdsTagClassificationList T_FormatCode =
			new XdsTagClassificationList("$XDSDocumentEntryFormatCode","FormatCode",
					XdsTagReaderFac.getTagReaderSlotClassificationList());

	public final static XdsTagClassificationList T_ConfidentialityCode =
			new XdsTagClassificationList("$XDSDocumentEntryConfidentialityCode","ConfidentialityCode",
					XdsTagReaderFac.getTagReaderSlotClassificationList());

	public final static XdsTagStringList T_FolderStatus =
			new XdsTagStringList("$XDSFolderStatus","FolderStatus",
					XdsTagReaderFac.getTagReaderSlotMulti());

	public final static XdsTagStringList T_SubmissionStatus =
			new XdsTagStringList("$XDSSubmissionSetStatus","SubmissionStatus",
					XdsTagReaderFac.getTagReaderSlotMulti());

	public final static XdsTagStringList T_DocumentStatus =
			new XdsTagStringList("$XDSDocumentEntryStatus","DocumentStatus",
					XdsTagReaderFac.getTagReaderSlotMulti());

	public final static XdsTagStringList T_DocumentEntryType =
			new XdsTagStringList("$XDSDocumentEntryType","XDSDocumentEntryType",
					XdsTagReaderFac.getTagReaderSlotMulti());

	/**
	 * Registers all eight tags under their own ids; any tag left out here would not be returned by
	 * getReaderMap.
	 */
	static
	{
		readerMap.put(T_QID.getId(), T_QID);
		readerMap.put(T_PatId.getId(), T_PatId);
		readerMap.put(T_FormatCode.getId(), T_FormatCode);
		readerMap.put(T_ConfidentialityCode.getId(), T_ConfidentialityCode);
		readerMap.put(T_FolderStatus.getId(), T_FolderStatus);
		readerMap.put(T_SubmissionStatus.getId(), T_SubmissionStatus);
		readerMap.put(T_DocumentStatus.getId(), T_DocumentStatus);
		readerMap.put(T_DocumentEntryType.getId(), T_DocumentEntryType);
	}


	XdsQGetAll(XdsObjFacCfg cfg, Element elem) throws Exception
	{
		super(cfg,null,elem,TYPE_QUERY_GET_ALL);
	}

  public String toString(XdsObjToStringCfg cfg)
  {
		return toString(cfg,0);
	}

	public String toString(XdsObjToStringCfg cfg, int level)
	{
		String s = "< XdsQGetAll > "+getId();
		// Tags are appended only when a cfg is given and asks for them; the no-arg toString passes
		// null, so it prints just the header and the id.
		if((cfg != null) && (cfg.isPrintTags()))
			s += tagMapToString(cfg,level);
		return s+"\n";
	}
	
	public String toString()
	{
		return toString((XdsObjToStringCfg)null,0);
	}

	public static HashMap<String,XdsTagBase> getReaderMapS()
	{
		return readerMap;
	}

	/**
	 * Returns the same static map as getReaderMapS, so a change made through either one affects
	 * every instance.
	 */
	public HashMap<String,XdsTagBase> getReaderMap()
	{
		return readerMap;
	}	
}
