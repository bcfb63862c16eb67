/*
 * Stand-in for the maker's audit repository client configuration of the client side
 * (com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration), which no registry
 * serves. Same settings as the general one it extends (system properties audit.repository.host
 * and audit.repository.port).
 */
package com.lanbelor.audit.client.configuration.cs;

public class AuditRepositoryClientConfiguration
		extends com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration
{
	private static final AuditRepositoryClientConfiguration INSTANCE = new AuditRepositoryClientConfiguration();

	protected AuditRepositoryClientConfiguration()
	{
		super();
	}

	public static AuditRepositoryClientConfiguration getInstance()
	{
		return INSTANCE;
	}
}
