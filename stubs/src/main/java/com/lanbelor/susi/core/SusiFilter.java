/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * look-ups of configured nodes from a start node. Hierarchical means the start node's children,
 * then its parent's children, and so on up to the root; the first active match wins.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.config.interfaces.WSE;

public class SusiFilter
{
	private final CodeObject start;

	public SusiFilter(CodeObject start)
	{
		this.start = start;
	}

	public CodeObject resolveHierarchical(final String key)
	{
		return resolveHierarchical(new COBIteratorFilter()
		{
			public boolean accept(CodeObject o)
			{
				return key.equals(o.getKey());
			}
		});
	}

	public CodeObject resolveHierarchical(COBIteratorFilter filter)
	{
		for (CodeObject node = start; node != null; node = node.getParent())
		{
			CodeObject found = firstChild(node, filter);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** The first key (in the given order) that resolves hierarchically. */
	public CodeObject resolveHierarchicalNN(String... keys) throws CodeSystemException
	{
		for (String key : keys)
		{
			CodeObject o = resolveHierarchical(key);
			if (o != null)
			{
				return o;
			}
		}
		throw new CodeSystemException("none of " + java.util.Arrays.toString(keys) + " is configured above "
				+ start.buildCfgHierarchyInfo());
	}

	/** Hierarchical, or among the start node's own children only; null or an error when nothing matches. */
	public CodeObject findObject(COBIteratorFilter filter, boolean mustExist, boolean hierarchical)
			throws CodeSystemException
	{
		CodeObject o = hierarchical ? resolveHierarchical(filter) : firstChild(start, filter);
		if (o == null && mustExist)
		{
			throw new CodeSystemException("no " + filter + " configured " + (hierarchical ? "above " : "in ")
					+ start.buildCfgHierarchyInfo());
		}
		return o;
	}

	/** The configured endpoint (anywhere in the configuration) whose url is the given one, or null. */
	public WSE wsEndoint4Url(String url)
	{
		CodeObject root = start;
		while (root.getParent() != null)
		{
			root = root.getParent();
		}
		return findWse(root, url);
	}

	private static WSE findWse(CodeObject node, String url)
	{
		if (node instanceof WSE && node.isActive() && url.equals(((WSE) node).url()))
		{
			return (WSE) node;
		}
		for (CodeObject c : node.getChilds())
		{
			WSE w = findWse(c, url);
			if (w != null)
			{
				return w;
			}
		}
		return null;
	}

	private static CodeObject firstChild(CodeObject node, COBIteratorFilter filter)
	{
		for (CodeObject c : node.getChilds())
		{
			if (c.isActive() && filter.accept(c))
			{
				return c;
			}
		}
		return null;
	}
}
