/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * HTTP response of an in-process request: status, headers and body as written by the server.
 */
package com.lanbelor.susi.http.mocks;

import java.util.Map;
import java.util.TreeMap;

public class SusiHttpServletResponseMock
{
	private int status = 200;
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private byte[] body = new byte[0];

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}

	public void setHeader(String name, String value)
	{
		headers.put(name, value);
	}

	public String getHeader(String name)
	{
		return headers.get(name);
	}

	public void setContentType(String type)
	{
		setHeader("Content-Type", type);
	}

	public String getContentType()
	{
		return getHeader("Content-Type");
	}

	public void setBody(byte[] body)
	{
		this.body = body != null ? body.clone() : new byte[0];
	}

	public byte[] getBody()
	{
		return body.clone();
	}
}
