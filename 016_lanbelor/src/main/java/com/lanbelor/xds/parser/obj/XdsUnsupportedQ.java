/*
 * Wraps the XML element of a query whose type is marked unsupported, reading just one descriptor,
 * keyed "id" and read by the id reader, through a one-entry map.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagString;

import java.util.HashMap;

import org.w3c.dom.Element;

public class XdsUnsupportedQ extends XdsObjBase
{
    public static final XdsTagString    T_QID       = new XdsTagString("id", "QID", XdsTagReaderFac.getTagReaderID());
	
    private static HashMap<String, XdsTagBase> readerMap = new HashMap<>();
    static
    {
    	readerMap.put(T_QID.getId(), T_QID);
    }
	
	XdsUnsupportedQ(XdsObjFacCfg cfg, Element elem) throws Exception
	{
		// Passes no container, unlike the objects that are created inside one.
		super(cfg, null, elem, TYPE_QUERY_UNSUPPORTED);
	}

	
	@Override
	public String toString()
	{
		// Fixed text, so no tag values show in the output.
		return "XdsUnsupportedQ";
	}
	

	@Override
	public HashMap<String, XdsTagBase> getReaderMap() {
		return readerMap;
	}
}
