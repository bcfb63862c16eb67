/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * HL7 client configuration types. HL7 v3 clients here use plain WSE endpoints, so init registers
 * nothing.
 */
package com.lanbelor.susi.hl7.client;

public final class COBClassModelHl7Client
{
	private COBClassModelHl7Client()
	{
	}

	public static void init()
	{
	}
}
