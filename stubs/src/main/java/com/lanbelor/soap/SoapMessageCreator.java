/*
 * Stand-in for the maker's SOAP library (com.lanbelor.soap), which no registry serves: builds a
 * SOAP message with SAAJ, in the endpoint's protocol, with the WS-Addressing header (Action,
 * MessageID, RelatesTo, ReplyTo, To), the extra header block, the endpoint's security tokens in a
 * WS-Security header, and the document's root element as the body.
 */
package com.lanbelor.soap;

import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.soap.parameter.SoapParameter;

public class SoapMessageCreator
{
	public static final String WSA = "http://www.w3.org/2005/08/addressing";
	public static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	public SOAPMessage createSoap(SoapParameter param, Document body) throws Exception
	{
		String protocol = param.getEndpoint() != null && param.getEndpoint().getProtocol() != null
				? param.getEndpoint().getProtocol() : SOAPConstants.SOAP_1_2_PROTOCOL;
		SOAPMessage msg = MessageFactory.newInstance(protocol).createMessage();
		SOAPHeader header = msg.getSOAPHeader();
		addWsa(header, "Action", param.getAction()).setMustUnderstand(true);
		addWsa(header, "MessageID", param.getMessageID() != null ? param.getMessageID() : "urn:uuid:" + UUID.randomUUID());
		if (param.getRelatesTo() != null)
		{
			addWsa(header, "RelatesTo", param.getRelatesTo());
		}
		SOAPHeaderElement replyTo = header.addHeaderElement(new QName(WSA, "ReplyTo", "wsa"));
		replyTo.addChildElement("Address", "wsa", WSA)
				.addTextNode(param.getReplyTo() != null ? param.getReplyTo() : WSA + "/anonymous");
		if (param.getEndpoint() != null && param.getEndpoint().getEndpoint() != null)
		{
			addWsa(header, "To", param.getEndpoint().getEndpoint()).setMustUnderstand(true);
		}
		if (param.getSoapHeaderInformation() != null)
		{
			header.appendChild(header.getOwnerDocument().importNode(param.getSoapHeaderInformation(), true));
		}
		Element[] tokens = param.getEndpoint() != null ? param.getEndpoint().getSecurityTokens() : null;
		if (tokens != null && tokens.length > 0)
		{
			SOAPHeaderElement security = header.addHeaderElement(new QName(WSSE, "Security", "wsse"));
			security.setMustUnderstand(true);
			for (Element token : tokens)
			{
				security.appendChild(header.getOwnerDocument().importNode(token, true));
			}
		}
		if (body != null)
		{
			msg.getSOAPBody().appendChild(msg.getSOAPPart().importNode(body.getDocumentElement(), true));
		}
		msg.saveChanges();
		return msg;
	}

	private static SOAPHeaderElement addWsa(SOAPHeader header, String name, String value) throws Exception
	{
		SOAPHeaderElement e = header.addHeaderElement(new QName(WSA, name, "wsa"));
		((SOAPElement) e).addTextNode(value);
		return e;
	}
}
