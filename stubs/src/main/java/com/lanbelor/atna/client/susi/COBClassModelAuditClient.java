/*
 * Stand-in for the maker's audit client (com.lanbelor.atna.client), which no registry serves: its
 * configuration types. The stand-in audit client takes its settings from system properties
 * (AuditRepositoryClientConfiguration), so init registers nothing.
 */
package com.lanbelor.atna.client.susi;

public final class COBClassModelAuditClient
{
	private COBClassModelAuditClient()
	{
	}

	public static void init()
	{
	}
}
