/*
 * Stores the value of a Description's LocalizedString under the description key, and stores
 * nothing when that child is absent.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.spirit;

import com.lanbelor.json.JSONObject;

 class DescriptionReader extends JsonEbxmlReader<String> {

	@Override
	public String getElementName() {
		return "Description";
	}

	@Override
	protected ReaderData<String> _read(JSONObject jsonobject) throws Exception {
		JSONObject val = jsonobject.getJSONObject("LocalizedString");
		if( val == null ) return null;
		String value = val.getString("value");
		return new ReaderData<String>( "description", value );
	}

}
