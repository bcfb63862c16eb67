/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: makes
 * coded values.
 */
package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.ws.common.CS;

public final class CodeCreator
{
	private CodeCreator()
	{
	}

	/** A new coded value of that type with that code. */
	public static <T extends CS> T createCode(String code, Class<T> type)
	{
		try
		{
			T c = type.getDeclaredConstructor().newInstance();
			c.setCode(code);
			return c;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("Cannot create a " + type.getName(), e);
		}
	}
}
