/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * reply to a sent SOAP request (null message for an empty reply).
 */
package com.lanbelor.susi.soap;

import javax.xml.soap.SOAPMessage;

public class SoapRsp
{
	private final SOAPMessage soap;

	public SoapRsp(SOAPMessage soap)
	{
		this.soap = soap;
	}

	public SOAPMessage soap()
	{
		return soap;
	}
}
