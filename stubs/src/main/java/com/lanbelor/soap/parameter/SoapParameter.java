/*
 * Stand-in for the maker's SOAP library (com.lanbelor.soap), which no registry serves: the
 * WS-Addressing values of a message to send (endpoint, action, message id, relates-to, reply-to)
 * and an optional extra header block.
 */
package com.lanbelor.soap.parameter;

import org.w3c.dom.Element;

import com.lanbelor.soap.io.SoapEndpoint;

public class SoapParameter
{
	private final SoapEndpoint endpoint;
	private final String action;
	private final String messageID;
	private final String relatesTo;
	private final String replyTo;
	private Element soapHeaderInformation;

	public SoapParameter(SoapEndpoint endpoint, String action)
	{
		this(endpoint, action, null, null, null, null);
	}

	public SoapParameter(SoapEndpoint endpoint, String action, String relatesTo, String messageID)
	{
		this(endpoint, action, messageID, relatesTo, null, null);
	}

	public SoapParameter(SoapEndpoint endpoint, String action, String relatesTo, String messageID,
			SoapTransactionParameter transactionParameter)
	{
		this(endpoint, action, messageID, relatesTo, null, transactionParameter);
	}

	public SoapParameter(SoapEndpoint endpoint, String action, String messageID, String relatesTo, String replyTo,
			SoapTransactionParameter transactionParameter)
	{
		this.endpoint = endpoint;
		this.action = action;
		this.messageID = messageID;
		this.relatesTo = relatesTo;
		this.replyTo = replyTo;
	}

	public void setSoapHeaderInformation(Element soapHeaderInformation)
	{
		this.soapHeaderInformation = soapHeaderInformation;
	}

	public Element getSoapHeaderInformation()
	{
		return soapHeaderInformation;
	}

	public SoapEndpoint getEndpoint()
	{
		return endpoint;
	}

	public String getAction()
	{
		return action;
	}

	public String getMessageID()
	{
		return messageID;
	}

	public String getRelatesTo()
	{
		return relatesTo;
	}

	public String getReplyTo()
	{
		return replyTo;
	}
}
