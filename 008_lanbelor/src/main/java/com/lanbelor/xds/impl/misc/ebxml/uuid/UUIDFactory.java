package com.lanbelor.xds.impl.misc.ebxml.uuid;

import java.util.UUID;

/**
 * Makes random UUIDs; toString() of the result is the bare UUID.
 */
public class UUIDFactory {

	private static final UUIDFactory INSTANCE = new UUIDFactory();

	public static UUIDFactory getInstance() {
		return INSTANCE;
	}

	public UUID newUUID() {
		return UUID.randomUUID();
	}
}
