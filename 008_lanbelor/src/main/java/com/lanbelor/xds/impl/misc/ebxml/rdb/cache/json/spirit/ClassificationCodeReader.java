/*
 * Turns a Classification with a non-blank nodeRepresentation into a one-element array holding the
 * code, scheme, display name and a combined cs string. The array is keyed by classificationScheme,
 * so classifications that share a scheme accumulate in one array.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.spirit;

import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;

/**
 * Reads a coded classification (one with a node representation) into an entry
 * keyed by its classification scheme.
 */
 class ClassificationCodeReader extends JsonEbxmlReader<JSONArray> {
	private static final SlotReader slotReader = new SlotReader();
	private static final NameReader nameReader = new NameReader();

	@Override
	public String getElementName() {
		return "Classification";
	}

	@Override
	protected ReaderData<JSONArray> _read(JSONObject jsonobject) throws Exception {
		if( jsonobject.get("classificationNode", false) != null ) return null;
	
		String scheme = jsonobject.getString("classificationScheme");
		String code = jsonobject.getString("nodeRepresentation");
		
		if( code == null || code.trim().length()== 0 ) return null;
		// The value of the Slot child becomes the code's scheme, and the Name child's localized
		// value becomes its display text.
		Object codeScheme = this.slotReader.readFirstChildFrom( jsonobject );
		String nameVal = this.nameReader.readFirstChildFrom( jsonobject );
		
		JSONObject jo = new JSONObject();
		// For code A and slot value B this yields "A,B"; a null slot value gives "A,null" through
		// string concatenation.
		jo.put("cs", code+","+codeScheme  );
		jo.put("code", code  );
		jo.put("scheme", codeScheme  );
		jo.put("display", nameVal  );
		
		JSONArray array2 = new JSONArray();
		array2.put( jo );
			
		return new ReaderData<JSONArray>( scheme, array2 );
		
	}
		

}
