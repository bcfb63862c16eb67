/*
 * Stand-in for the maker's code-system configuration (com.lanbelor.codesystem), which no registry
 * serves: selects the configured nodes that are instances of a class or interface.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

public class COBIteratorFilterClass implements COBIteratorFilter
{
	private final Class<?> cls;

	public COBIteratorFilterClass(Class<?> cls)
	{
		this.cls = cls;
	}

	public boolean accept(CodeObject o)
	{
		return cls.isInstance(o);
	}

	@Override
	public String toString()
	{
		return "instance of " + cls.getName();
	}
}
