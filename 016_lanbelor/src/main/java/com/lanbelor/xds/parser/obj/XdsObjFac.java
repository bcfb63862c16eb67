/*
 * Creates each parsed XDS object and query type and hands each one the factory's XdsObjFacCfg, so
 * all objects from one factory share the same settings. The two preset factories differ only in
 * the cut-SQ-markers flag. Further factories are cached by name in a static map and looked up
 * through getFac or getNullAbleFac.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;

import java.util.HashMap;

import org.w3c.dom.Element;

public class XdsObjFac
{
	/**
	 * Named factories registered by getFac; every read and write locks on this map.
	 */
	private static HashMap<String,XdsObjFac> facs = new HashMap<String,XdsObjFac>();

	public final static XdsObjFac defaultXdsObjFac = new XdsObjFac();
	public final static XdsObjFac defaultXdsObjFacQuery = new XdsObjFac();

	/**
	 * Runs after both presets are constructed, because static initializers run in source order.
	 * The query preset gets cut markers switched on and the default preset gets them switched off.
	 */
	static
	{
		defaultXdsObjFacQuery.getCfg().setCutSQMarkers(true);
		defaultXdsObjFac.getCfg().setCutSQMarkers(false);
	}

	private XdsObjFacCfg cfg = null;

	private XdsObjFac()
	{
		cfg = new XdsObjFacCfg();
	}

	public XdsObjFac(XdsObjFacCfg cfg)
	{
		this.cfg = cfg;
	}
	
	public static XdsObjFac defaultFac()
	{
		return defaultXdsObjFac;
	}

	public static XdsObjFac defaultFacQuery()
	{
		return defaultXdsObjFacQuery;
	}
	
	/**
	 * Returns the factory cached under name, creating it from cfg on the first call; later calls
	 * with the same name return the existing factory and ignore their cfg.
	 */
	public static XdsObjFac getFac(String name, XdsObjFacCfg cfg)
	{
		XdsObjFac fac;
		synchronized(facs)
		{
			fac = facs.get(name);
		}
		if(fac == null)
		{
			// The second lookup under the lock stops two threads that both missed from each
			// registering a different factory for the same name.
			synchronized(facs)
			{
				fac = facs.get(name);
				if(fac == null)
				{
					fac = new XdsObjFac(cfg);
					facs.put(name,fac);
				}
			}
		}
		return fac;
	}

	/**
	 * Lookup only: returns null when nothing is registered under name.
	 */
	public static XdsObjFac getNullAbleFac(String name)
	{
		synchronized(facs)
		{
			return facs.get(name);
		}
	}

	public XdsObjFacCfg getCfg()
	{
		return cfg;
	}

	public XdsAssoc createAssoc(Element elem,XdsContainerBase<XdsAssoc> container) throws Exception
	{
		return new XdsAssoc(cfg, container, elem);
	}

	public XdsClassification createClassification(Element elem, XdsContainerBase<XdsClassification> container) throws Exception
	{
		return new XdsClassification(cfg, container, elem);
	}

	public XdsDoc createDoc(Element elem, XdsContainerBase<XdsDoc> container) throws Exception
	{
		return new XdsDoc(cfg, container, elem);
	}

	public XdsSubSet createSubSet(Element elem, XdsContainerBase<XdsSubSet> container) throws Exception
	{
		return new XdsSubSet(cfg, container, elem);
	}

	public XdsFolder createFolder(Element elem, XdsContainerBase<XdsFolder> container) throws Exception
	{
		return new XdsFolder(cfg, container, elem);
	}

	public XdsMissingRef createEmptyRef(String id) throws Exception
	{
		return new XdsMissingRef(cfg, id);
	}

	public XdsQGetAll createQGetAll(Element elem) throws Exception
	{
		return new XdsQGetAll(cfg, elem);
	}

	public XdsQueryFindDocs createQFindDocs(Element elem) throws Exception
	{
		return new XdsQueryFindDocs(cfg, elem);
	}

	public XdsQueryFindFolders createQFindFolders(Element elem) throws Exception
	{
		return new XdsQueryFindFolders(cfg, elem);
	}

	public XdsQueryFindSubSets createQFindSubSet(Element elem) throws Exception
	{
		return new XdsQueryFindSubSets(cfg, elem);
	}

	public XdsUnsupportedQ createUnsupportedQuery(Element elem) throws Exception
	{
		return new XdsUnsupportedQ(cfg, elem);
	}
}
