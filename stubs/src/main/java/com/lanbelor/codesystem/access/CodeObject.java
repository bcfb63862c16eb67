/*
 * Stand-in for the maker's code-system configuration (com.lanbelor.codesystem), which no registry
 * serves: one node of a configuration tree, with a key, an optional value, named attribute values
 * (lists written space- or comma-separated), ordered children and a parent.
 */
package com.lanbelor.codesystem.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanbelor.codesystem.exception.CodeSystemException;

public class CodeObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String key;
	private String value;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final List<CodeObject> children = new ArrayList<CodeObject>();
	private CodeObject parent;

	/** An empty node; the configuration loader fills it with init and addChild. */
	public CodeObject()
	{
	}

	public CodeObject(String key, Map<String, String> attributes)
	{
		init(key, null, attributes);
	}

	/** Sets key, value and attributes (the attributes are copied; null means none). */
	public void init(String key, String value, Map<String, String> attrs)
	{
		this.key = key;
		this.value = value;
		attributes.clear();
		if (attrs != null)
		{
			attributes.putAll(attrs);
		}
	}

	/** Appends a child and makes this node its parent. */
	public void addChild(CodeObject child)
	{
		child.parent = this;
		children.add(child);
	}

	/** Sets one attribute (null removes it). */
	public void setAttrVal(String name, String val)
	{
		if (val == null)
		{
			attributes.remove(name);
		}
		else
		{
			attributes.put(name, val);
		}
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

	/** The attributes, read-only. */
	public Map<String, String> attributes()
	{
		return Collections.unmodifiableMap(attributes);
	}

	public String getAttrVal(String name)
	{
		return attributes.get(name);
	}

	/** The attribute's value, or def when the item has no such attribute. */
	public String getAttrVal(String name, String def)
	{
		String v = attributes.get(name);
		return v != null ? v : def;
	}

	public String getAttrValNotNull(String name) throws CodeSystemException
	{
		String v = attributes.get(name);
		if (v == null)
		{
			throw new CodeSystemException("missing attribute '" + name + "' in " + buildCfgHierarchyInfo());
		}
		return v;
	}

	/** The attribute as int, def when absent; a value that is no number is a configuration error. */
	public int getAttrValInt(String name, int def)
	{
		String v = attributes.get(name);
		if (v == null || v.trim().isEmpty())
		{
			return def;
		}
		try
		{
			return Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("attribute '" + name + "' of " + buildCfgHierarchyInfo()
					+ " is not an integer: " + v, e);
		}
	}

	public boolean getAttrValBool(String name)
	{
		return getAttrValBool(name, false);
	}

	/** The attribute as boolean (true/false, yes/no, 1/0), def when absent. */
	public boolean getAttrValBool(String name, boolean def)
	{
		String v = attributes.get(name);
		if (v == null || v.trim().isEmpty())
		{
			return def;
		}
		String t = v.trim().toLowerCase();
		if (t.equals("true") || t.equals("yes") || t.equals("1"))
		{
			return true;
		}
		if (t.equals("false") || t.equals("no") || t.equals("0"))
		{
			return false;
		}
		throw new IllegalArgumentException("attribute '" + name + "' of " + buildCfgHierarchyInfo()
				+ " is not a boolean: " + v);
	}

	/** The attribute split at spaces and commas, or null when absent. */
	public String[] getAttrValStrgA(String name)
	{
		String v = attributes.get(name);
		if (v == null)
		{
			return null;
		}
		String t = v.trim();
		return t.isEmpty() ? new String[0] : t.split("[\\s,]+");
	}

	public String[] getAttrValStrgANotNull(String name) throws CodeSystemException
	{
		getAttrValNotNull(name);
		return getAttrValStrgA(name);
	}

	/** The attribute split at spaces and commas, or def when absent. */
	public List<String> getAttrValStrgList(String name, List<String> def)
	{
		String[] a = getAttrValStrgA(name);
		return a != null ? new ArrayList<String>(Arrays.asList(a)) : def;
	}

	/** The child item with this key, or null. */
	public CodeObject getCI(String childKey)
	{
		for (CodeObject c : children)
		{
			if (childKey.equals(c.key))
			{
				return c;
			}
		}
		return null;
	}

	/** The child list with this key (a node whose children are the list's items), or null. */
	public CodeObject getCL(String childKey)
	{
		return getCI(childKey);
	}

	public CodeObject getCINotNull(String childKey) throws CodeSystemException
	{
		CodeObject c = getCI(childKey);
		if (c == null)
		{
			throw new CodeSystemException("missing item '" + childKey + "' in " + buildCfgHierarchyInfo());
		}
		return c;
	}

	/** The children in configuration order, read-only. */
	public List<CodeObject> getChilds()
	{
		return Collections.unmodifiableList(children);
	}

	public CodeObject getParent()
	{
		return parent;
	}

	/** Attribute "active", true when absent. */
	public boolean isActive()
	{
		return getAttrValBool("active", true);
	}

	/** The keys from the root down to this node, joined with "/". */
	public String buildCfgHierarchyInfo()
	{
		return parent == null ? String.valueOf(key) : parent.buildCfgHierarchyInfo() + "/" + key;
	}

	/** Called on every node once the whole configuration is loaded, children first. */
	public void afterInitCS() throws CodeSystemException
	{
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + buildCfgHierarchyInfo() + "]";
	}
}
