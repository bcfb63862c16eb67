/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * The request line of an HTTP request kept in a log.
 */
package com.lanbelor.translog.soap.contents;

import java.nio.charset.StandardCharsets;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;

public class STLHttpRqContent extends STLContent
{
	private final String protocol;
	private final String httpMethod;
	private final String requestURL;

	public STLHttpRqContent(String protocol, String httpMethod, String requestURL)
	{
		super(httpMethod + " " + requestURL + " " + protocol, "HttpRequest");
		this.protocol = protocol;
		this.httpMethod = httpMethod;
		this.requestURL = requestURL;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getHttpMethod()
	{
		return httpMethod;
	}

	public String getRequestURL()
	{
		return requestURL;
	}

	@Override
	public byte[] write(STL l)
	{
		return String.valueOf(content).getBytes(StandardCharsets.UTF_8);
	}
}
