/*
 * Maps an ExternalIdentifier to its value, keyed by its identificationScheme.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.spirit;

import com.lanbelor.json.JSONObject;

/**
 {
 	"identificationScheme" : "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427",
 	"registryObject" : "333",
 	"name" : {
 		"localizedString" : {
 			"value" : "XDSSubmissionSet.patientId",
 			"lang" : "en-us"
 		}
 	},
 	"id" : "40745c53afed4a9c",
 	"value" : "111@314@sss^^^&1.2.3&ISO"
 },
 */
 class ExternalIdentReader extends JsonEbxmlReader<String> {
	
	@Override
	public String getElementName() {
		return "ExternalIdentifier";
	}

	@Override
	protected ReaderData<String> _read(JSONObject jsonobject) throws Exception {
		
		String scheme = jsonobject.getString("identificationScheme");
		String val = jsonobject.getString("value");
		// The value is a String, so JsonEbxmlReader.read overwrites any earlier identifier with
		// the same scheme instead of keeping both.
		return new ReaderData<String>(scheme, val);
	}

}
