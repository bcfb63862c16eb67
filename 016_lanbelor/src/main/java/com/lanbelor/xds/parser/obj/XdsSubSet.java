/*
 * Describes one submission set, read from or built on an XML metadata element, through a fixed set
 * of tag descriptors that say which identifiers, slots and classifications to read and with which
 * reader. The descriptors sit in two static maps shared by every instance: one keyed by the
 * descriptor id, one by short lookup names. registerTags adds to both maps at run time, so a tag
 * registered before parsing is seen by all later instances. Slots added to an instance are written
 * straight into its backing XML element.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorDocChilds;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorFolderChilds;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassification;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class XdsSubSet extends XdsObjBase
{

    /**
     * Each descriptor takes a lookup key, a display name and the reader that extracts its value;
     * these first three use a urn:uuid key and the external-identifier reader.
     */
    public static final XdsTagString    T_UniqueID              = new XdsTagString("urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8","SubmissionSetUniqueID", XdsTagReaderFac.getTagReaderExtIndentifier() );
    public static final XdsTagString    T_PatId              = new XdsTagString("urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446","SubmissionSetPatientID", XdsTagReaderFac.getTagReaderExtIndentifier());
    public static final XdsTagString    T_SourceID              = new XdsTagString("urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832","SubmissionSetSourceID", XdsTagReaderFac.getTagReaderExtIndentifier());
    /**
     * From here the key is a plain slot name, read by the date or the multi-value slot reader.
     */
    public static final XdsTagDate         T_SubmissionTime      = new XdsTagDate("submissionTime","SubmissionTime", XdsTagReaderFac.getTagReaderSlotDate());
    public static final XdsTagStringList   T_AuthorPerson      = new XdsTagStringList("authorPerson","AuthorPerson", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList   T_AuthorInstitution      = new XdsTagStringList("authorInstitution","AuthorInstitution", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList   T_AuthorDepartment      = new XdsTagStringList("authorDepartment","AuthorDepartment", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList   T_AuthorRole      = new XdsTagStringList("authorRole","AuthorRole", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList   T_AuthorSpeciality      = new XdsTagStringList("authorSpeciality","AuthorSpeciality", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList   T_AuthorTelecommunication      = new XdsTagStringList("authorTelecommunication","AuthorTelecommunication", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList   T_IntendedRecipient           = new XdsTagStringList("intendedRecipient","IntendedRecipient", XdsTagReaderFac.getTagReaderSlotMulti());
    /**
     * Classification descriptors: this one yields a single classification, the last one a list.
     */
    public static final XdsTagClassification   T_ContentTypeCode           = new XdsTagClassification("urn:uuid:aa543740-bdda-424e-8c96-df4873be8500","ContentTypeCode", XdsTagReaderFac.getTagReaderClassification());
    public static final XdsTagClassificationList T_Authors      = new XdsTagClassificationList("urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d","SubmissionSetAuthorDescription", XdsTagReaderFac.getTagReaderClassificationList());

    /**
     * Maps descriptor id to descriptor; a second put with the same id replaces the earlier entry,
     * and that includes entries added through registerTags.
     */
    private static HashMap<String, XdsTagBase> readerMap = new HashMap<>();
    static
    {
    	// These four are inherited constants, not declared here, registered alongside the
    	// submission-set descriptors.
    	readerMap.put(T_ID.getId(), T_ID);
    	
    	readerMap.put(T_Home.getId(), T_Home);
    	readerMap.put(T_Name.getId(), T_Name);
    	readerMap.put(T_Description.getId(), T_Description);
    	readerMap.put(T_UniqueID.getId(), T_UniqueID);
    	readerMap.put(T_PatId.getId(), T_PatId);
        readerMap.put(T_SourceID.getId(), T_SourceID);
    	readerMap.put(T_SubmissionTime.getId(), T_SubmissionTime);
        readerMap.put(T_AuthorPerson.getId(), T_AuthorPerson);
        readerMap.put(T_AuthorInstitution.getId(), T_AuthorInstitution);
        readerMap.put(T_AuthorTelecommunication.getId(), T_AuthorTelecommunication);
        readerMap.put(T_AuthorDepartment.getId(), T_AuthorDepartment);
        readerMap.put(T_AuthorRole.getId(), T_AuthorRole);
        readerMap.put(T_AuthorSpeciality.getId(), T_AuthorSpeciality);
    	readerMap.put(T_IntendedRecipient.getId(), T_IntendedRecipient);
    	readerMap.put(T_ContentTypeCode.getId(), T_ContentTypeCode);
        readerMap.put(T_Authors.getId(), T_Authors);
        
    }

    /**
     * Only four built-in descriptors get a short name; the others are reachable by id alone unless
     * registerTags adds them.
     */
    private static HashMap<String, XdsTagBase> readerNameMap = new HashMap<>();
    static
    {
    	readerNameMap.put("uniqueId", T_UniqueID);
    	readerNameMap.put("patId", T_PatId);
        readerNameMap.put("sourceId", T_SourceID);
    	readerNameMap.put("contentTypeCode", T_ContentTypeCode);
    }
    
	/**
	 * Package-private, so only this package can build an instance from a parsed element inside a
	 * container.
	 */
	XdsSubSet(XdsObjFacCfg cfg, XdsContainerBase<XdsSubSet> container, Element elem) throws Exception
	{
		super(cfg, container, elem, TYPE_SUBSET);
	}

	/**
	 * Creates a submission set from an id alone, with no element or container given here.
	 */
	public XdsSubSet(XdsObjFacCfg cfg, String id)
	{
		super(cfg, id, TYPE_SUBSET);
	}
	
	/**
	 * Both iterator methods wrap the same getChilds result and differ only in the iterator type
	 * returned.
	 */
	public XdsIteratorDocChilds iteratorDocChilds()
	{
		return new XdsIteratorDocChilds(getChilds());
	}
	
	public XdsIteratorFolderChilds iteratorFolderChilds()
	{
		return new XdsIteratorFolderChilds(getChilds());
	}

	@Override
	public String toString()
	{
		return toString(null, 0);
	}
	

	/**
	 * Static access to the live id map rather than a copy, so changes made through it reach every
	 * instance.
	 */
	public static HashMap<String, XdsTagBase> getReaderMapS() {
		return readerMap;
	}


	@Override
	public HashMap<String, XdsTagBase> getReaderMap() {
		return readerMap;
	}

	@Override
	public HashMap<String, XdsTagBase> getReaderNameMap() {
		return readerNameMap;
	}
	  
	/**
	 * Derives a descriptor from the code object, logs it with its reader type, then adds it to
	 * both maps under its id and its name; since the maps are static, call this before parsing
	 * objects that should carry the tag.
	 */
	public static void registerTags(CodeObject co,STL stl) throws Exception
	{
		XdsTagBase tag = XdsObjBase.getXdsTagForCode(co);
		stl.debug("add additional XdsSubSet tag :"+ tag + " of type " + tag.getClass().getName()+" using reader :"+tag.getReader().getClass().getName());
		readerMap.put(tag.getId(), tag);
		readerNameMap.put(tag.getName(), tag);
	}
	
	@Override
	public void addSlot(String _name, String _value)
	{
	  Element xml = getXmlRef();
	  Element elem = XdsMetadataBuilder.createSlot(xml.getOwnerDocument(), _name, _value);
	  // Inserting before the first child puts the new slot at the front: adding "a" then "b"
	  // leaves b ahead of a. On an element with no children the reference is null and the DOM
	  // appends instead.
	  xml.insertBefore(elem, xml.getFirstChild());
	}
	  
	@Override
	public void addSlot(String _name, List<String>values)
	{
	  Element xml = getXmlRef();
	  // Same front placement as the single-value overload, with one slot holding all values of the
	  // list.
	  Element elem = XdsMetadataBuilder.createSlot(xml.getOwnerDocument(), _name, values);
	  xml.insertBefore(elem, xml.getFirstChild());
	}
}
