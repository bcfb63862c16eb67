/*
 * Stand-in for the maker's audit repository client configuration
 * (com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration), which no registry
 * serves. It names the audit record repository that AuditTrail sends to, read from the system
 * properties audit.repository.host (default 127.0.0.1) and audit.repository.port (default 514,
 * the syslog port) each time it is asked, so a change of the properties takes effect at once.
 */
package com.lanbelor.audit.client.configuration;

public class AuditRepositoryClientConfiguration
{
	public static final String HOST_PROPERTY = "audit.repository.host";
	public static final String PORT_PROPERTY = "audit.repository.port";

	private static final AuditRepositoryClientConfiguration INSTANCE = new AuditRepositoryClientConfiguration();

	protected AuditRepositoryClientConfiguration()
	{
	}

	public static AuditRepositoryClientConfiguration getInstance()
	{
		return INSTANCE;
	}

	public String getHost()
	{
		return System.getProperty(HOST_PROPERTY, "127.0.0.1");
	}

	/**
	 * A value that is not a port number throws NumberFormatException.
	 */
	public int getPort()
	{
		return Integer.parseInt(System.getProperty(PORT_PROPERTY, "514").trim());
	}
}
