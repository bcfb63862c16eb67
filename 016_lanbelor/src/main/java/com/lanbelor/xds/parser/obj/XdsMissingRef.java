/*
 * Placeholder object of type TYPE_EMPTY_REF that carries only an id; XdsObjFac.createEmptyRef
 * makes these, and XdsMissingRefs holds them.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.cfg.XdsObjToStringCfg;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.HashMap;

public class XdsMissingRef extends XdsObjBase
{
	/**
	 * Shared by all instances; it holds only the T_ID tag, keyed by its id.
	 */
	private static HashMap<String,XdsTagBase> readerMap = new HashMap<String,XdsTagBase>();
	
	static
	{
		readerMap.put(T_ID.getId(), T_ID);
	}

		
	public XdsMissingRef(XdsObjFacCfg cfg, String id)
	{
		super(cfg,id,TYPE_EMPTY_REF);
	}
	
	public String toString()
	{
		return toString((XdsObjToStringCfg)null,0);
	}
	
  public String toString(XdsObjToStringCfg cfg)
  {
		return toString(cfg,0);
	}

	/**
	 * Ignores cfg and level, so tags are never printed for a placeholder.
	 */
	public String toString(XdsObjToStringCfg cfg, int level)
	{
		String s = "< XdsMissingRef > "+getId();
		return s+"\n";
	}

	public static HashMap<String,XdsTagBase> getReaderMapS()
	{
		return readerMap;
	}

	public HashMap<String,XdsTagBase> getReaderMap()
	{
		return readerMap;
	}
}
