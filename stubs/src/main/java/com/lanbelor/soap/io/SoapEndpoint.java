/*
 * Stand-in for the maker's SOAP library (com.lanbelor.soap), which no registry serves: where a
 * SOAP message goes (URL or configured endpoint), in which SOAP protocol, with which security
 * tokens.
 */
package com.lanbelor.soap.io;

import org.w3c.dom.Element;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;

public class SoapEndpoint
{
	private String endpoint;
	private final String protocol;
	private final WSE wse;

	public SoapEndpoint(String endpoint, String protocol)
	{
		this.endpoint = endpoint;
		this.protocol = protocol;
		this.wse = endpoint != null ? new WSEImpl(endpoint) : null;
	}

	public SoapEndpoint(WSE wse, String protocol)
	{
		this.endpoint = wse.url();
		this.protocol = protocol;
		this.wse = wse;
	}

	public String getEndpoint()
	{
		return endpoint;
	}

	public void setEndpoint(String endpoint)
	{
		this.endpoint = endpoint;
	}

	/** A javax.xml.soap.SOAPConstants protocol name, e.g. "SOAP 1.2 Protocol". */
	public String getProtocol()
	{
		return protocol;
	}

	public WSE wse()
	{
		return wse;
	}

	/** This endpoint sends no security tokens. */
	public Element[] getSecurityTokens()
	{
		return null;
	}
}
