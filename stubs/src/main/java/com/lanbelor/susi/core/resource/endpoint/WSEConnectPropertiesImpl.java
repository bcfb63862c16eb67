/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * modifiable header properties of one endpoint.
 */
package com.lanbelor.susi.core.resource.endpoint;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lanbelor.config.interfaces.WSEConnectProperties;

public class WSEConnectPropertiesImpl implements WSEConnectProperties, Serializable
{
	private static final long serialVersionUID = 1L;

	private final Map<String, WSEConnectPropertyImpl> props = new ConcurrentHashMap<String, WSEConnectPropertyImpl>();

	public Map<String, WSEConnectPropertyImpl> connectProperties()
	{
		return props;
	}

	/** A header with a fixed value. */
	public static WSEConnectPropertyImpl fixed(final String name, final String val)
	{
		return new WSEConnectPropertyImpl()
		{
			public String key()
			{
				return name;
			}

			public String value(Object inputData, Object stl)
			{
				return val;
			}
		};
	}
}
