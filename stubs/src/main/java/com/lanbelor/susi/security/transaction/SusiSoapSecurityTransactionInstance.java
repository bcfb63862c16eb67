/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * SOAP transaction whose request may carry SAML assertions (XUA) in its wsse:Security header;
 * they are forwarded to the endpoints the transaction calls.
 */
package com.lanbelor.susi.security.transaction;

import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPHeader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

public class SusiSoapSecurityTransactionInstance extends SusiSoapTransactionInstance
{
	public static final String SAML2 = "urn:oasis:names:tc:SAML:2.0:assertion";
	public static final String SAML1 = "urn:oasis:names:tc:SAML:1.0:assertion";

	/**
	 * Copies of the SAML assertions in the request's wsse:Security header, to send on to the
	 * endpoint; none when there are none or the endpoint is configured with
	 * forwardAssertions=false.
	 */
	public Element[] assertionElements4WSE(WSE wse)
	{
		if (wse instanceof CodeObject && !((CodeObject) wse).getAttrValBool("forwardAssertions", true))
		{
			return new Element[0];
		}
		SOAPHeader h = data().soapRqHeader();
		List<Element> l = new ArrayList<Element>();
		if (h != null)
		{
			for (Node s = h.getFirstChild(); s != null; s = s.getNextSibling())
			{
				if (s instanceof Element && SoapMessageCreator.WSSE.equals(s.getNamespaceURI())
						&& "Security".equals(s.getLocalName()))
				{
					for (Node a = s.getFirstChild(); a != null; a = a.getNextSibling())
					{
						if (a instanceof Element && "Assertion".equals(a.getLocalName())
								&& (SAML2.equals(a.getNamespaceURI()) || SAML1.equals(a.getNamespaceURI())))
						{
							l.add((Element) a.cloneNode(true));
						}
					}
				}
			}
		}
		return l.toArray(new Element[0]);
	}
}
