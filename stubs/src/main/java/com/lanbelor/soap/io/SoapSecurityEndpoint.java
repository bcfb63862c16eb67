/*
 * Stand-in for the maker's SOAP library (com.lanbelor.soap), which no registry serves: an
 * endpoint whose messages carry security tokens (e.g. SAML assertions) in a WS-Security header.
 */
package com.lanbelor.soap.io;

import org.w3c.dom.Element;

import com.lanbelor.config.interfaces.WSE;

public class SoapSecurityEndpoint extends SoapEndpoint
{
	private final Element[] securityTokens;

	public SoapSecurityEndpoint(String endpoint, String protocol, Element[] securityTokens)
	{
		super(endpoint, protocol);
		this.securityTokens = securityTokens;
	}

	public SoapSecurityEndpoint(WSE wse, String protocol, Element[] securityTokens)
	{
		super(wse, protocol);
		this.securityTokens = securityTokens;
	}

	@Override
	public Element[] getSecurityTokens()
	{
		return securityTokens;
	}
}
