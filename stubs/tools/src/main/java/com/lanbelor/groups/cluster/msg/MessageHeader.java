/*
 * Stand-in for the maker's cluster groups (com.lanbelor.groups), which no registry serves: what a
 * service member tells its groups, the kind (serviceStart, serviceStop) and
 * the service's type and instance; sent as a message's payload.
 */
package com.lanbelor.groups.cluster.msg;

import java.io.Serializable;

public class MessageHeader implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String SERVICE_START = "serviceStart";
	public static final String SERVICE_STOP = "serviceStop";

	private final String kind;
	private final String serviceType;
	private final String serviceInstance;

	public MessageHeader(String kind, String serviceType, String serviceInstance)
	{
		this.kind = kind;
		this.serviceType = serviceType;
		this.serviceInstance = serviceInstance;
	}

	public String getKind()
	{
		return kind;
	}

	public String getServiceType()
	{
		return serviceType;
	}

	public String getServiceInstance()
	{
		return serviceInstance;
	}
}
