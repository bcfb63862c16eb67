/*
 * SOAP security endpoint fixed to the SOAP 1.2 protocol that also carries an initiating gateway
 * home community ID, which can be replaced after construction.
 */
package com.lanbelor.xds.io;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.soap.io.SoapSecurityEndpoint;

import org.w3c.dom.Element;

public class XcaEndpoint extends SoapSecurityEndpoint
{
	
	private String initGWHomeCommunityID = null;
	
	public XcaEndpoint(WSE endpoint, Element[] security_tokens, String initGWHomeCommunityID)
	{
		// The protocol text and security tokens go to the superclass unchanged.
		super(endpoint, "SOAP 1.2 Protocol", security_tokens);
		this.initGWHomeCommunityID = initGWHomeCommunityID;
	}
	
	/**
	 * Returns the constructor value or the last value set, which may be null.
	 */
	public String getInitGwtHomeCommunityId()
	{
		return initGWHomeCommunityID;
	}

	public void setInitGwtHomeCommunityId(String initGwtHomeCommunityId)
	{
		this.initGWHomeCommunityID = initGwtHomeCommunityId;
	}
}
