/*
 * Flattens one ebXML registry object from converted JSON into a tags object. copyToJSONObject
 * picks the object by table name, copies selected top-level string attributes, runs every element
 * reader over the matching children, and then stores the raw message under ebxml.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.spirit;

import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;

public class Reader {

	/**
	 * The readers run in this order and share one tags object, so a later reader's key replaces an
	 * earlier non-array value; for example, VersionReader replaces a slot named version.
	 */
	private JsonEbxmlReader[] reader = { new SlotReader(), new ExternalIdentReader(), new ClassificationCodeReader(),
			new ClassificationAuthorReader(), new DescriptionReader(), new VersionReader(), new NameReader() };

	private static final String[] EbxmlTags = { "associationType", "lid", "sourceObject", "targetObject" };

	private void _readRootElementTags(JSONObject jsonobject, JSONObject tags) throws Exception {
		for (int i = 0; i < EbxmlTags.length; i++) {
			Object value = jsonobject.get(EbxmlTags[i], false);
			if (value == null)
				continue;
			// Non-string values under these names, such as nested objects, are skipped.
			if (value instanceof String) {
				tags.put(EbxmlTags[i], value);
			}
		}
	}

	/**
	 * Collects the tags of the ebXML object stored under the given table name.
	 *
	 * @param tableName
	 * @param jdata
	 * @param ebxmlMess
	 * @return the collected tags, including the original ebXML message
	 */
	public JSONObject copyToJSONObject(String tableName, JSONObject jdata, String ebxmlMess) throws Exception {
		JSONObject ebxml = jdata.getJSONObject(tableName);
		JSONObject tags = new JSONObject();
		_readRootElementTags(ebxml, tags);

		for (int i = 0; i < reader.length; i++) {
			_readToJSONObject(reader[i], ebxml, tags);
		}
		
		tags.put("ebxml", ebxmlMess);

		return tags;
	}

	private void _readToJSONObject(JsonEbxmlReader reader, JSONObject ebxml, JSONObject tags) throws Exception {
		Object o = ebxml.get(reader.getElementName(), false);
		// An element may appear as an array of children or as a single object; anything else is
		// ignored.
		if( o instanceof JSONArray ){
			JSONArray jarray =(JSONArray)o; 
			
			for( int i=0; i < jarray.length(); i++ ){
				reader.read( jarray.getJSONObject(i), tags );
			}
		}
		else if( o instanceof JSONObject ){
			reader.read((JSONObject)o, tags );
		}

	}

}
