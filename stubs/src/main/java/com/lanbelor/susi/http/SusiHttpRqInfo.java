/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * received HTTP request's URL, headers and client address, as a server hands them over.
 */
package com.lanbelor.susi.http;

import java.util.Map;
import java.util.TreeMap;

public class SusiHttpRqInfo implements SusiHttpRq
{
	private final String url;
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final String remoteAddr;

	/** headers: name to value (the first value of a repeated header). */
	public SusiHttpRqInfo(String url, Map<String, String> headers, String remoteAddr)
	{
		this.url = url;
		if (headers != null)
		{
			this.headers.putAll(headers);
		}
		this.remoteAddr = remoteAddr;
	}

	public StringBuffer getRequestURL()
	{
		return new StringBuffer(url);
	}

	public String getHeader(String name)
	{
		return headers.get(name);
	}

	public String getRemoteAddr()
	{
		return remoteAddr;
	}
}
