/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * data of one running transaction: objects its handlers share by name.
 */
package com.lanbelor.susi.core.service.transaction;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SusiTransactionData
{
	private final Map<String, Object> cache = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

	public void storeCachedObject(String key, Object o)
	{
		cache.put(key, o);
	}

	public Object getCachedObject(String key)
	{
		return cache.get(key);
	}

	/** The live map of cached objects. */
	public Map<String, Object> cachedObjects()
	{
		return cache;
	}
}
