/*
 * Base for readers that map one kind of ebXML element, already converted to JSON, onto a key and a
 * value. read merges that result into shared tags, and readFirstChildFrom returns only the value.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.spirit;

import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;

public abstract class JsonEbxmlReader<A> {

	public abstract String getElementName();

	protected abstract ReaderData<A> _read(JSONObject jsonobject) throws Exception;

	public void read(JSONObject jsonobject, JSONObject tags) throws Exception {
		ReaderData<A> rd = _read(jsonobject);
		if (rd == null)
			return;
		A value = rd.getValue();
		String key = rd.getKey();
		if (value instanceof JSONArray) {
			Object tmp = tags.get(key, false);
			if (tmp == null) {
				tags.put(key, value);
				return;
			}
			// An existing entry is taken to be an array, and only element 0 of the new array is
			// appended; this fits readers that wrap a single item.
			JSONArray array = (JSONArray) tmp;
			array.put(((JSONArray) value).get(0));
			return;
		}
		tags.put(key, value);
	}

	public A readFirstChildFrom(JSONObject jsonobject) throws Exception {
		JSONObject o = (JSONObject) jsonobject.get(getElementName());
		ReaderData<A> rd = _read(o);
		if (rd == null)
			return null;
		return rd.getValue();
	}

}
