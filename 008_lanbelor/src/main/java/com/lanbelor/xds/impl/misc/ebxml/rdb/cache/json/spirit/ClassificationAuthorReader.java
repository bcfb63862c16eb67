/*
 * Pulls the authorPerson slot value out of a Classification that has no classificationNode and a
 * blank nodeRepresentation. It returns that value as a one-element array under the authorPerson
 * key, so that JsonEbxmlReader.read can append it to authors already collected.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.spirit;

import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;

/**
 * Reads the authorPerson slot of a classification that has neither a
 * classification node nor a node representation.
 */
class ClassificationAuthorReader extends JsonEbxmlReader<JSONArray> {
	private static final SlotReader slotreader = new SlotReader( "authorPerson" );


	@Override
	public String getElementName() {
		return "Classification";
	}

	@Override
	protected ReaderData<JSONArray> _read(JSONObject jsonobject) throws Exception {
		if( jsonobject.get("classificationNode", false) != null ) return null;
	
		String scheme = jsonobject.getString("classificationScheme");
		String val = jsonobject.getString("nodeRepresentation");
		
		// A non-blank nodeRepresentation marks a coded classification, which
		// ClassificationCodeReader handles instead.
		if( val != null && val.trim().length()> 0 ) return null;
		JSONObject tags = new JSONObject();
		
		Object o = jsonobject.get( slotreader.getElementName(), false );
		
		// Only a Slot array is scanned; a single Slot object leaves the local tags empty, and the
		// method then returns null.
		if( o instanceof JSONArray ) {
			JSONArray jarray =(JSONArray)o; 
			
			for( int i=0; i < jarray.length(); i++ ){
				slotreader.read( jarray.getJSONObject(i), tags );
			}
		}
		
		
		o = tags.get("authorPerson", false );
		
		if( o ==null ) return null;
		JSONArray array = new JSONArray();
		array.put( tags.getString("authorPerson" ) );
		
		return new ReaderData<JSONArray>("authorPerson", array);
	}

	
}
