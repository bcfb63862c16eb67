/*
 * Stand-in for the maker's value-set model (com.lanbelor.valueset), which no registry serves: opens
 * a code system. Code system <name> is the folder <spiritCfgDir>/codesystem/<name> of plain
 * code-map files (spiritCfgDir is the system property, default "spiritCfg"); each <codeMap> in them
 * is a scheme set, each <codeItem> a code (see SchemeSetSystemImpl).
 */
package com.lanbelor.valueset.model.access;

import java.io.File;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.valueset.model.impl.SchemeSetSystemImpl;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

public class SchemeSetAccess
{
	private final CodeSystemDef def;

	/** context: the caller's context object, null at every call. */
	public SchemeSetAccess(CodeSystemDef def, Object context)
	{
		this.def = def;
	}

	public static boolean csExists(String name)
	{
		return dir(name).isDirectory();
	}

	public SchemeSetSystem cs() throws CodeSystemException
	{
		if (!csExists(def.name()))
			throw new CodeSystemException("CodeSystem '" + def.name() + "' does not exist: " + dir(def.name()).getAbsolutePath());
		return new SchemeSetSystemImpl(def.name(), dir(def.name()));
	}

	private static File dir(String name)
	{
		return new File(new File(System.getProperty("spiritCfgDir", "spiritCfg"), "codesystem"), name);
	}
}
