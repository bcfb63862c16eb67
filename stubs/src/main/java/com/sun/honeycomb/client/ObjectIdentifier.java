/*
 * Stand-in for the Sun StorageTek 5800 (Honeycomb) client, which no registry serves: the
 * identifier of an archived object (hex).
 */
package com.sun.honeycomb.client;

public class ObjectIdentifier
{
	private final String id;

	public ObjectIdentifier(String id)
	{
		this.id = id;
	}

	@Override
	public String toString()
	{
		return id;
	}
}
