/*
 * Stand-in for the maker's code-system configuration (com.lanbelor.codesystem), which no registry
 * serves: a code-system definition; "general" is the shared one.
 */
package com.lanbelor.codesystem.define;

import com.lanbelor.codesystem.model.CSDefinition;

public class CodeSystemDef extends CSDefinition
{
	public static final CodeSystemDef general = new CodeSystemDef("general", null);

	public CodeSystemDef(String name, String implClass)
	{
		super(name, implClass);
	}

	public CodeSystemDef(CSDefinition def)
	{
		super(def.name(), def.implClass());
	}
}
