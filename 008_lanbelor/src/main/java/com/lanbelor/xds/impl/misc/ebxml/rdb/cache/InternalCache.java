/*
 * Keeps query results as compressed byte arrays keyed by uuid, each with the status it was stored
 * under and a mode number that selects its registry type. put takes the bytes from resultM and the
 * status for the same uuid from idsH, compresses them and records insertion order in dataV so the
 * oldest entries can be evicted. get looks up every id in idsH. On a hit it returns the bytes, or
 * a copy whose status is rewritten, and moves that id from idsH into resultM. Changes to map and
 * dataV happen under mutex; lookups read map without locking.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.impl.misc.ebxml.MarshalUnmarshalUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;

public class InternalCache 
{
	private final Object mutex = new Object();
	private ConcurrentHashMap<String, CData> map = null;
	/**
	 * Uuids in insertion order, oldest first; eviction removes from its head, so it must list the
	 * same keys as map.
	 */
	private Vector<String> dataV = null;
	/**
	 * The defaults of 1000 and 10 are always replaced by the constructor arguments.
	 */
	private int MaxSize = 1000;
	private int DeleteSize = 10;

	public InternalCache(int MaxSize, int DeleteSize)
	{
		this.MaxSize = MaxSize;
		this.DeleteSize = DeleteSize;
		map = new ConcurrentHashMap<String, CData>(this.MaxSize+2);
		dataV  = new Vector<String>(this.MaxSize+2);
	}

	/**
	 * Holds one compressed entry together with the status recorded at put time and the mode that
	 * decides which type to cast to when the status has to be changed.
	 */
	private class CData
	{
		private String status = null;
		private String uuid = null;
		private byte[] data = null;
		private int mode = 0;

		public CData(String status, String uuid, byte[] data, int mode) throws Exception
		{
			this.status = status;
			this.uuid = uuid;
			this.data = _compress(data);
			this.mode = mode;
		}

		public String toString()
		{
			return "CData [status=" + status + ", uuid=" + uuid + ", mode=" + mode + "]\n";
		}
		
		private byte[] _compress(byte [] str) throws Exception
		{
			// An empty array is stored as null, so a later hit with the same status returns null,
			// which get then treats as a miss.
			if(str == null || str.length == 0)
			{
				return null;
			}

			double time = System.currentTimeMillis();
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    DeflaterOutputStream gzip = new DeflaterOutputStream(out);
		    gzip.write(str);
		    gzip.close();
		    return out.toByteArray();
		}

		private byte [] _decompress(byte [] str) throws Exception
		{
			if(str == null || str.length == 0)
			{
				return null;
			}

			double time = System.currentTimeMillis();
			InflaterInputStream gis = new InflaterInputStream(new ByteArrayInputStream(str));
		    ByteArrayOutputStream bout = new ByteArrayOutputStream();
		    byte [] cbuf = new byte[8192];
		    int len = 0;
		    try
		    {
		    	// Reads 8192-byte chunks until the stream reports -1; the finally block closes the
		    	// stream even if inflating fails.
		    	while( (len = gis.read(cbuf)) != -1)
		    	{
		    	  bout.write(cbuf, 0, len);
		    	}
		    }
		    finally
		    {
		    	gis.close();
		    }
		    return bout.toByteArray();
		}

		/**
		 * Decompresses first, then either returns those bytes directly or unmarshals them, sets
		 * newStatus and hands back the object or bytes marshalled again.
		 */
		public Object getData(String newStatus, boolean masrshal) throws Exception
		{
			byte [] buffer = _decompress(this.data);

			// When the status matches, the raw decompressed bytes are returned whatever masrshal
			// says.
			if(status.equals(newStatus))
			{
				return buffer;
			}

			MarshalUnmarshalUtil marshalutil = new MarshalUnmarshalUtil();
			Object o =  marshalutil.unmarshall(buffer);
			// Modes 1, 2 and 3 cast to ExtrinsicObject, RegistryPackage and Association; any other
			// mode returns the unmarshalled object with its status unchanged.
			if(mode == 1)
			{
				ExtrinsicObject exobj = (ExtrinsicObject) o;
				exobj.setStatus(newStatus);
			}
			else
			if(mode == 2)
			{
				RegistryPackage exobj = (RegistryPackage) o;
				exobj.setStatus(newStatus);
			}
			else
			if(mode == 3)
			{
				Association exobj = (Association) o; 
				exobj.setStatus(newStatus);
			}
			// masrshal false gives bytes carrying the new status; true gives the object itself.
			if(masrshal == false)
			{
				return marshalutil.marshallToByte(o);
			}
			return o;
		}
	}

	public String toString()
	{
		return "InternalCache [" +map.hashCode() +"] [map=" + map + "] Data [" + map.size() + "] dataV [" +  dataV.size() +"]";
	}

	private Object _get(String uuid, String newStatus, boolean masrshal) throws Exception
	{
		CData cdata = map.get(uuid);
		if(cdata == null)
		{
			return null;
		}
		return cdata.getData(newStatus, masrshal);
	}

	/**
	 * idsH maps uuid to requested status. Each hit is added to resultM and removed from idsH, so
	 * the caller is left with only the ids that still need loading. A failure on one entry is
	 * logged and that entry counts as a miss.
	 */
	public void get(Map<String, String> idsH, Map<String, Object> resultM, int mode, boolean masrshal, STL stl) throws Exception
	{
		if(idsH == null)
		{
			stl.warn("InternalCache: got idsH = null ");
			return;
		}
		if(idsH.size() == 0)
		{
			return;
		}
		if(resultM == null)
		{
			stl.warn("InternalCache: got resultM = null ");
			return;
		}

		List<String> delL = new ArrayList<String>();

		for(Map.Entry<String, String> entry: idsH.entrySet())
		{
			Object data = null;
			try
			{
				data = _get(entry.getKey(), entry.getValue(), masrshal);
				if(data == null)
				{
					continue;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				stl.warn("InternalCache.get: " + e.getMessage());
				continue;
			}
			resultM.put(entry.getKey(), data);
			delL.add(entry.getKey());
		}

		// Ids are removed only after the loop, so the entry set is not changed while it is being
		// iterated.
		for(String key:delL)
		{
			idsH.remove(key);
		}

		if(delL.size() > 0)
		{
			String statistic = " Entries [" + delL.size() + "] found in internal cache." + mode + " ";
			stl.addContent(STLLevel.INFO, new STLContentString(statistic + " [" + this.hashCode() + "]", statistic));
		}
	}

	/**
	 * Returns the cache size reported by the last insert that stored something, or -1 if nothing
	 * was stored or the input was null or empty.
	 */
	public int put(Map<String, String> idsH, Map<String, Object> resultM, int mode, STL stl) throws Exception
	{
		if(idsH == null)
		{
			stl.warn("InternalCache.put: got idsH = null ");
			return -1;
		}
		if(resultM == null)
		{
			stl.warn("InternalCache.put: got resultM = null ");
			return -1;
		}
		if(resultM.size() == 0 || idsH.size() == 0)
		{
			return -1;
		}

		int cachesize = -1;

		for(Map.Entry<String, Object> entry: resultM.entrySet())
		{
			String uuid = entry.getKey();
			// The status comes from idsH under the same uuid; results without a status, and values
			// that are not byte arrays, are skipped with a warning.
			String status = idsH.get(uuid);
			if(status == null)
			{
				stl.warn("InternalCache.put: got status = null ");
				continue;
			}
			Object data = entry.getValue();
			try
			{
				if(data instanceof byte[])
				{
					int csize = _put(uuid, status, (byte [])data, mode, stl);
					if(csize > 0)
					{
						cachesize = csize;
					}
					continue;
				}
				stl.warn("InternalCache.put: got data != byte[] " );
			}
			catch(Exception e)
			{
				e.printStackTrace();
				stl.warn("InternalCache.put: " + e.getMessage());
			}
		}
		return cachesize;
	}


	/**
	 * Returns the new entry count, or -1 if the uuid is already cached. The first containsKey
	 * check avoids compressing data for ids that are already known. Compression runs outside the
	 * lock, so the check is repeated inside it in case another thread inserted the uuid in the
	 * meantime.
	 */
	private int _put(String uuid, String status, byte [] data, int mode, STL stl) throws Exception
	{
		if(map.containsKey(uuid))
		{
			return -1;
		}
		CData cdata = new CData(status, uuid, data, mode);
		synchronized(mutex)
		{
			if(map.containsKey(uuid))
			{
				return -1;
			}
			// With MaxSize 1000 and DeleteSize 10, a vector holding 1001 uuids loses its 10
			// oldest, leaving 991, and this insert makes 992.
			if(dataV.size() > MaxSize)
			{
				// delete them
				for(int i=0; i<DeleteSize; i++)
				{
					String vuuid = dataV.remove(0);
					map.remove(vuuid);
				}
				String txt = " DELETED InternalCache Entries[" + DeleteSize + "]. Entry count [" + map.size() + "] Data count [" + dataV.size() + "] cache [" + this.hashCode() + "]";
				System.out.println(txt);
				stl.info(txt);
			}
			// dataV gets the uuid only when putIfAbsent actually inserted it.
			Object o = map.putIfAbsent(uuid, cdata);
			if(o == null)
			{
				dataV.addElement(uuid);
			}
			// A last-resort limit: with 1000 and 10 this is 1020. Going over it replaces both
			// structures with empty ones and drops every entry.
			double max = MaxSize+2*DeleteSize;
			if(map.size() > max || dataV.size() > max)
			{
				stl.warn("******** InternalCache > MAX * x -> Delete them. Map [" + map.size() +"] V [" + dataV.size()  + "]  cache [" + this.hashCode() + "]!!!!!! *******" ); 
				System.err.println("******** InternalCache > MAX * x -> Delete them. Map [" + map.size() +"] V [" + dataV.size()  + "]  cache [" + this.hashCode() + "]!!!!!! *******" );
				map = new ConcurrentHashMap<String, CData>();
				dataV = new Vector<String>();
			}
			return dataV.size();
		}
	}
}
