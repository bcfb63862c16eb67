/*
 * Stand-in for the maker's cache library (com.lanbelor.cache), which no registry serves: the
 * configuration types of its in-memory cache. The stand-in has no such cache (the product caches in
 * its own tables), so init registers nothing.
 */
package com.lanbelor.cache;

public final class COBClassModelMemCache
{
	private COBClassModelMemCache()
	{
	}

	public static void init()
	{
	}
}
