/*
 * Stores the versionName of a VersionInfo, read as an int, under the version key.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.spirit;

import com.lanbelor.json.JSONObject;

 class VersionReader extends JsonEbxmlReader<Integer> {

	@Override
	public String getElementName() {
		return "VersionInfo";
	}

	@Override
	protected ReaderData<Integer> _read(JSONObject jsonobject) throws Exception {
		int value = jsonobject.getInt("versionName");
		return new ReaderData<Integer>("version", value );
	}

}
