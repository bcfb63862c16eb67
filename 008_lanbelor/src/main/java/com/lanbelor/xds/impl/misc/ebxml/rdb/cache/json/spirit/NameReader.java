/*
 * Reads a Name's LocalizedString value under the oname key; ClassificationCodeReader also calls it
 * directly to get display text.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.spirit;

import com.lanbelor.json.JSONObject;

class NameReader extends JsonEbxmlReader<String> {

	@Override
	public String getElementName() {
		return "Name";
	}

	@Override
	protected ReaderData<String> _read(JSONObject jsonobject) throws Exception {
		JSONObject val = jsonobject.getJSONObject("LocalizedString");
		if (val == null)
			return null;
		String value = val.getString("value");
		return new ReaderData<String>("oname", value);
	}

}
