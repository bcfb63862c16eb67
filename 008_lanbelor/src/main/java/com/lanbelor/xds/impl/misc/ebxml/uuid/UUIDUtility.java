package com.lanbelor.xds.impl.misc.ebxml.uuid;

/**
 * Makes ebXML object ids of the form urn:uuid:&lt;uuid&gt;.
 */
public class UUIDUtility {

	private static final UUIDUtility INSTANCE = new UUIDUtility();

	public static UUIDUtility getInstance() {
		return INSTANCE;
	}

	public String createId() {
		return "urn:uuid:" + UUIDFactory.getInstance().newUUID();
	}
}
