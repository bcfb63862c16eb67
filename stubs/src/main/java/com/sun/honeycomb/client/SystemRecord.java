/*
 * Stand-in for the Sun StorageTek 5800 (Honeycomb) client, which no registry serves: what the
 * archive records for a stored object.
 */
package com.sun.honeycomb.client;

public class SystemRecord
{
	private final ObjectIdentifier oid;

	SystemRecord(ObjectIdentifier oid)
	{
		this.oid = oid;
	}

	public ObjectIdentifier getObjectIdentifier()
	{
		return oid;
	}
}
