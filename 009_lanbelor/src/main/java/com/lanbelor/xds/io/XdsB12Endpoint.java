/*
 * SOAP security endpoint that passes its web service entry and security tokens to the superclass
 * with the protocol fixed to SOAP 1.2.
 */
package com.lanbelor.xds.io;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.soap.io.SoapSecurityEndpoint;

import org.w3c.dom.Element;

public class XdsB12Endpoint extends SoapSecurityEndpoint
{
	public XdsB12Endpoint(WSE endpoint, Element[] security_tokens)
	{
		super(endpoint, "SOAP 1.2 Protocol", security_tokens);
	}
}
