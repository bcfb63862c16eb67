/*
 * Stand-in for the melvitro DTO utilities (com.melvitro.dto.base), which no registry serves: a new
 * globally unique id (a random UUID) per call.
 */
package com.melvitro.dto.base;

import java.util.UUID;

public final class Utilities
{
	private Utilities()
	{
	}

	public static String generateGUID(Object o)
	{
		return UUID.randomUUID().toString();
	}
}
