/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * root node of one deployable's configuration. Loading the class registers the framework's own
 * type names; product subclasses register theirs in their static blocks. startCS brings a built
 * tree to life, and started configurations can be found by name.
 */
package com.lanbelor.susi.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.msg.STL;

public class SusiCfgImpl extends SusiCodeObject implements SusiCfg
{
	private static final long serialVersionUID = 1L;

	private static final Map<String, SusiCfgImpl> STARTED = new ConcurrentHashMap<String, SusiCfgImpl>();

	static
	{
		COBClassModelSusi.init();
	}

	public String getName()
	{
		return getKey();
	}

	/**
	 * Runs afterInitCS on every node (children first), then serviceStart on every service, then
	 * loads every handler's callback (classLoaded), and registers this configuration by name.
	 */
	public void startCS(STL stl) throws Throwable
	{
		afterInit(this);
		for (CodeObject o : allNodes())
		{
			if (o instanceof SusiService && o.isActive())
			{
				stl.info("starting service " + o.buildCfgHierarchyInfo());
				((SusiService) o).startService(stl);
			}
		}
		for (CodeObject o : allNodes())
		{
			if (o instanceof SusiHandler && o.isActive() && ((SusiHandler) o).callBackClassName() != null)
			{
				((SusiHandler) o).callBack();
			}
		}
		STARTED.put(getName(), this);
	}

	/** Removes this configuration from the started ones. */
	public void stopCS()
	{
		STARTED.remove(getName(), this);
	}

	/** The started configuration with this name, or null. */
	public static SusiCfgImpl started(String name)
	{
		return name != null ? STARTED.get(name) : null;
	}

	/** Every node of the tree, root first, in configuration order. */
	public List<CodeObject> allNodes()
	{
		List<CodeObject> l = new ArrayList<CodeObject>();
		collect(this, l);
		return l;
	}

	private static void collect(CodeObject o, List<CodeObject> l)
	{
		l.add(o);
		for (CodeObject c : o.getChilds())
		{
			collect(c, l);
		}
	}

	private static void afterInit(CodeObject o) throws Exception
	{
		for (CodeObject c : o.getChilds())
		{
			afterInit(c);
		}
		o.afterInitCS();
	}
}
