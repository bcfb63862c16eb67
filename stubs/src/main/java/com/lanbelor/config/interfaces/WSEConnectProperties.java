/*
 * Stand-in for the maker's configuration interfaces (com.lanbelor.config), which no registry
 * serves: the HTTP header properties of an endpoint, by header name.
 */
package com.lanbelor.config.interfaces;

import java.util.Map;

import com.lanbelor.susi.core.resource.endpoint.WSEConnectPropertyImpl;

public interface WSEConnectProperties
{
	/** The live, modifiable map (header name to property). */
	Map<String, WSEConnectPropertyImpl> connectProperties();
}
