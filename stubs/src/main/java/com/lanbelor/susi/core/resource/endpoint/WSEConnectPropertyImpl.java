/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: one
 * HTTP header of requests to an endpoint; the value may depend on the request.
 */
package com.lanbelor.susi.core.resource.endpoint;

public abstract class WSEConnectPropertyImpl
{
	/** The HTTP header name. */
	public abstract String key();

	/** The header value for a request (inputData: the message sent, or null) and its log. */
	public abstract String value(Object inputData, Object stl) throws Exception;
}
