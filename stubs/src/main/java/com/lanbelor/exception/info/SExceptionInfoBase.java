/*
 * Stand-in for the maker's exception framework (com.lanbelor.exception), which no registry serves:
 * the base of every exception info. Infos created with register=true are kept in one map under
 * "<prefix>.<level value>.<code>", where callers look codes up.
 */
package com.lanbelor.exception.info;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lanbelor.translog.log.obj.STLLevel;

public abstract class SExceptionInfoBase
{
	private static final Map<String, SExceptionInfoBase> UNIQUE_KEYS = new ConcurrentHashMap<String, SExceptionInfoBase>();

	public static Map<String, SExceptionInfoBase> uniqueKeyCheckMap()
	{
		return UNIQUE_KEYS;
	}

	protected static void register(String key, SExceptionInfoBase info)
	{
		if (UNIQUE_KEYS.putIfAbsent(key, info) != null)
		{
			throw new IllegalStateException("exception info key registered twice: " + key);
		}
	}

	public abstract String getCode();

	public abstract String getText();

	public abstract STLLevel getLevel();

	public abstract SExceptionInfo.ExternalReturnable getExternReturnable();
}
