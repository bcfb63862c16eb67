/*
 * Stand-in for the maker's general-purpose utilities (com.lanbelor.generalpurpose), which no
 * registry serves.
 */
package com.lanbelor.generalpurpose.utils;

public final class SUtil
{
	private SUtil()
	{
	}

	/** The class name without its package. */
	public static String classNameFromClass(Class<?> c)
	{
		String n = c.getName();
		return n.substring(n.lastIndexOf('.') + 1);
	}
}
