/*
 * Stand-in for the maker's code-system configuration (com.lanbelor.codesystem), which no registry
 * serves: one configured item, a key with named attribute values.
 */
package com.lanbelor.codesystem.access;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class CodeObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String key;
	private final Map<String, String> attributes;

	public CodeObject(String key, Map<String, String> attributes)
	{
		this.key = key;
		this.attributes = new LinkedHashMap<String, String>(attributes);
	}

	public String getKey()
	{
		return key;
	}

	/** The attribute's value, or def when the item has no such attribute. */
	public String getAttrVal(String name, String def)
	{
		String v = attributes.get(name);
		return v != null ? v : def;
	}
}
