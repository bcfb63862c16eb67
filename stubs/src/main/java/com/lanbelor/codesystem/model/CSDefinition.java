/*
 * Stand-in for the maker's code-system configuration (com.lanbelor.codesystem), which no registry
 * serves: names a code system (a configuration) and the class that implements it.
 */
package com.lanbelor.codesystem.model;

public class CSDefinition
{
	private final String name;
	private final String implClass;

	public CSDefinition(String name, String implClass)
	{
		this.name = name;
		this.implClass = implClass;
	}

	public String name()
	{
		return name;
	}

	/** Fully qualified name of the implementing class, or null. */
	public String implClass()
	{
		return implClass;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
