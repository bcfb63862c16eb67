/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * reply to a sent SOAP request (null message for an empty reply), with the HTTP status.
 */
package com.lanbelor.susi.soap;

import javax.xml.soap.SOAPMessage;

public class SoapRsp
{
	private final SOAPMessage soap;
	private final int httpStatus;

	public SoapRsp(SOAPMessage soap, int httpStatus)
	{
		this.soap = soap;
		this.httpStatus = httpStatus;
	}

	public SOAPMessage soap()
	{
		return soap;
	}

	public int httpStatus()
	{
		return httpStatus;
	}
}
