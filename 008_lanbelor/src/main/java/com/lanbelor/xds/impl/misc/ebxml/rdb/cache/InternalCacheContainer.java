/*
 * Gives a single shared entry point for caching stored-query results, with one InternalCache per
 * stored-query id. The first getInstance call fixes whether caching is active and which query ids
 * it covers. put creates the cache for an id on first use and stores results there. get offers the
 * ids of a request to every cache held and collects their hits. show logs all caches. Each public
 * method catches its own exceptions and only logs them.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache;

import com.lanbelor.translog.log.msg.STL;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//
// speichern und laden aus dem memoryCache
// Cache-Container fuer die Daten und den Status
//
public class InternalCacheContainer 
{
	/**
	 * volatile makes the instance built under the lock visible to threads that pass the unlocked
	 * null check.
	 */
	private static volatile InternalCacheContainer instance = null;
	private static final Object mutex = new Object();  
	
	/**
	 * Static, so caches are shared by the whole class loader and keyed by stored-query id.
	 */
	private static ConcurrentHashMap<String, InternalCache> map = new ConcurrentHashMap<String, InternalCache>(40);

	/**
	 * Only the arguments of the first call take effect; later calls return the existing instance
	 * and ignore theirs.
	 */
	public static InternalCacheContainer getInstance(boolean isActive, List<String> SqList)
	{
		if(instance != null )
		{
			return instance;
		}
		synchronized(mutex)
		{
			if( instance != null )
			{
				return instance;
			}
			instance = new InternalCacheContainer( isActive, SqList);
		}
		return instance;
	}
	
	// active oder nicht activ
	private boolean  isActive = false;
	// Liste der Queries die cachen womit String = SQID
	// * bedeutet alle Queries
	private List<String> SqList = null;

	private InternalCacheContainer(boolean isActive, List<String> SqList)
	{
		this.isActive = isActive;
		this.SqList = SqList;
	}
	
	/**
	 * False for a null id, an inactive container or an empty list; "*" in the list enables every
	 * id, otherwise only listed ids are cached.
	 */
	private boolean _isInternalCacheActive(String SqID, STL stl) throws Exception
	{
		if(SqID == null)
		{
			return false;
		}
		if(isActive == false)
		{
			return false;
		}

		if(SqList.size() == 0)
		{
			return false;
		}
		if(SqList.contains("*"))
		{
			return true;
		}
		return SqList.contains(SqID);
	}

	/**
	 * MaxSize and DeleteSize take effect only when the cache is created; later calls for the same
	 * id reuse it with its original limits.
	 */
	private InternalCache _getInternalCache(String SqID, int MaxSize, int DeleteSize, STL stl)
	{
		InternalCache cache = map.get(SqID);
		if(cache != null)
		{
			stl.info("1. Get internal cache [" + cache.hashCode() + "] for SQ [" + SqID + "]");
			return cache;
		}
		synchronized(mutex)
		{
			cache = map.get(SqID);
			if(cache != null)
			{
				stl.info("2. Get internal cache [" + cache.hashCode() + "] for SQ [" + SqID + "]");
				return cache;
			}
			cache = new InternalCache(MaxSize, DeleteSize);
			map.put(SqID, cache);
			stl.info("3. Get internal cache, add [" + cache.hashCode() + "] for SQ [" + SqID + "]");
			return cache;
		}
	}

	public void show(String SqID, STL stl) throws Exception
	{
		try
		{
			if(_isInternalCacheActive(SqID, stl)==false)
			{
				return;
			}
			// Logs every cache held, not only the one for SqID, once SqID passes the activity
			// check.
			stl.info(map);
			for(InternalCache cache: map.values())
			{			
				stl.info(cache);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			stl.warn("InternalCacheContainer.get: " + e.getMessage(), e);
		}
	}

	// Mode = Modus, 1=ExtrinsicObject 2=RegistryPackage 3=Association
	public void get(String SqID, Map<String, String> idsH, Map<String, Object> resultM, int mode, boolean masrshal, STL stl) throws Exception
	{
		try
		{
			if(_isInternalCacheActive(SqID, stl)==false)
			{
				return;
			}
			stl.info("start InternalCacheContainer.get for SQ [" + SqID + "], lookup for [" + (idsH!=null ? idsH.size() : "null") + "] Entries, mode [" + mode + "]");
			long time = System.currentTimeMillis();
			// Every cache is searched in turn. Because each hit is removed from idsH, later caches
			// see only the ids still missing, and resultM collects the hits of all of them.
			for(InternalCache cache: map.values())
			{			
				cache.get(idsH, resultM, mode, masrshal,  stl);
			}
			stl.info("end InternalCacheContainer.get for SQ [" + SqID + "], found [" + (resultM!=null ? resultM.size() : "null") + "] Entries, mode [" + mode + "] in " + (System.currentTimeMillis()-time) +" ms.");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			stl.warn("InternalCacheContainer.get: " + e.getMessage(), e);
		}
	}

	// speichere Objekte
	// Mode = Modus, 1=ExtrinsicObject 2=RegistryPackage 3=Association
	public void put(String SqID, Map<String, String> idsH, Map<String, Object> resultM, int mode, int maxSize, int deleteSize, STL stl) throws Exception
	{
		try
		{
			if(_isInternalCacheActive(SqID, stl)==false)
			{
				return;
			}

			// These checks ensure that when a cache holds more than maxSize uuids, the DeleteSize
			// removals in InternalCache always find entries to take; for example, 1000 and 10
			// pass, while 10 and 10 are rejected.
			if(maxSize < 1 || deleteSize < 1)
			{
				stl.warn("InternalCacheContainer.put maxSize[" + maxSize + "] or deleteSize [" + deleteSize + "] < 1");
				return;
			}
			if(deleteSize >= maxSize)
			{
				stl.warn("InternalCacheContainer.put deleteSize [" + deleteSize + "] >= maxSize[" + maxSize + "]");
				return;
			}
			long time = System.currentTimeMillis();
			InternalCache cache = _getInternalCache(SqID, maxSize, deleteSize, stl);
			// csize is the entry count after the last stored item, or -1 when nothing new was
			// stored.
			int csize = cache.put(idsH, resultM, mode,  stl);
			stl.info("InternalCacheContainer.put for SQ [" + SqID + "] [" + maxSize + "/" + deleteSize + "], store for [" + (resultM!=null ? resultM.size() : "null") + "] Entries, mode [" + mode + "] in " + (System.currentTimeMillis()-time) +" ms. cache-size [" + csize + "]");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			stl.warn("InternalCacheContainer.put: " + e.getMessage(), e);
		}
	}
}
