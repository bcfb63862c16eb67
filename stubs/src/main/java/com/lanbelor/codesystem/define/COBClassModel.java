/*
 * Stand-in for the maker's code-system configuration (com.lanbelor.codesystem), which no registry
 * serves: the registry of configuration type names, each naming the class a configured node of
 * that type is made of.
 */
package com.lanbelor.codesystem.define;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class COBClassModel
{
	private static final COBClassModel INSTANCE = new COBClassModel();

	private final Map<String, Class<?>> classes = new ConcurrentHashMap<String, Class<?>>();

	public static COBClassModel instance()
	{
		return INSTANCE;
	}

	/** Registers (or replaces) a type name. */
	public void addClassDef(String name, Class<?> cls, String description)
	{
		classes.put(name, cls);
	}

	/** The class registered for a type name, or null. */
	public Class<?> classFor(String name)
	{
		return classes.get(name);
	}
}
