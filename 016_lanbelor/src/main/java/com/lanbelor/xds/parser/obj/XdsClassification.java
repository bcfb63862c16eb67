/*
 * Models a classification registry object whose tags are looked up in static maps shared by every
 * instance. The static block seeds the reader map with the id, home, classified-object and
 * classification-node tags. registerTags adds further tags derived from code objects to both maps
 * at runtime, so later lookups on all classifications see them.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagString;

import java.util.HashMap;

import org.w3c.dom.Element;

public class XdsClassification extends XdsObjBase
{
	public static final XdsTagString T_ClassifiedObject = new XdsTagString("classifiedObject", "ClassifiedObject", XdsTagReaderFac.getTagReaderAttribute());
	public static final XdsTagString T_ClassificationNode = new XdsTagString("classificationNode", "ClassificationNode", XdsTagReaderFac.getTagReaderAttribute());
	
	/**
	 * Keyed by tag id; it starts with the four entries put by the static block.
	 */
	private static HashMap<String, XdsTagBase> readerMap = new HashMap<String, XdsTagBase>();
	/**
	 * Keyed by tag name; it stays empty until registerTags is called.
	 */
	private static HashMap<String, XdsTagBase> readerNameMap = new HashMap<String, XdsTagBase>();
	
	static
	{
		readerMap.put(T_ID.getId(), T_ID);
		readerMap.put(T_Home.getId(), T_Home);
		readerMap.put(T_ClassifiedObject.getId(), T_ClassifiedObject);
		readerMap.put(T_ClassificationNode.getId(), T_ClassificationNode);
	}
	
	XdsClassification(XdsObjFacCfg cfg, XdsContainerBase<XdsClassification> container, Element ss) throws Exception
	{
		super(cfg, container, ss, TYPE_CLASSIFICATION);
	}

	/**
	 * Creates a classification from an id alone, with no element to read tags from.
	 */
	public XdsClassification(XdsObjFacCfg cfg, String uuid)
	{
		super(cfg, uuid, TYPE_CLASSIFICATION);
	}
	
	/**
	 * registers the tag for the passed {@link CodeObject} in the reader map and the reader name map
	 * 
	 * @param co the code object the tag is derived from
	 * @param log
	 */
	public static void registerTags(CodeObject co, STL log) throws Exception
	{
		XdsTagBase tag = getXdsTagForCode(co);
		log.debug("add additional XdsClassification tag :" + tag +" of type "+ tag.getClass().getName()+" using reader :"+tag.getReader().getClass().getName());
		
		// Both are plain HashMap puts, so a tag whose id or name is already present replaces the
		// earlier entry.
		readerMap.put(tag.getId(), tag);
		readerNameMap.put(tag.getName(), tag);
	}
	
	/**
	 * Reads the ClassifiedObject attribute through its tag reader and returns its string form.
	 */
	public String classifiedObject() throws Exception
	{
		return T_ClassifiedObject.getXValue(this).toString();
	}
	
	@Override
	public String toString()
	{
		return toString(null, 0);
	}

	/**
	 * @return reading map for this level (might contain tags that are read by their super classes)
	 */
	public static HashMap<String, XdsTagBase> getReaderMapS() { return readerMap; }
	@Override
	public HashMap<String, XdsTagBase> getReaderMap() { return readerMap; }
	@Override
	public HashMap<String, XdsTagBase> getReaderNameMap() { return readerNameMap; }
	
}
