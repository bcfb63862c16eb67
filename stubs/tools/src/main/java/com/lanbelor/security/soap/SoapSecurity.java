/*
 * Stand-in for the maker's SOAP security helper (com.lanbelor.security.soap.SoapSecurity), which
 * no registry serves: puts a SAML assertion into the WS-Security header of a SOAP envelope, turns
 * the envelope back into a SAAJ message (SOAP 1.2 or 1.1 by its namespace), and finds the SAML 2.0
 * assertions in a header's wsse:Security elements.
 */
package com.lanbelor.security.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.xml.Configuration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSecurity
{
	public static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String SAML2 = "urn:oasis:names:tc:SAML:2.0:assertion";

	/** Adds the assertion to the envelope's wsse:Security header (made when missing). */
	public Document addSamlToken(Document envelope, Assertion assertion) throws Exception
	{
		Element env = envelope.getDocumentElement();
		String soapNs = env.getNamespaceURI();
		Element header = child(env, soapNs, "Header");
		if (header == null)
		{
			header = env.getOwnerDocument().createElementNS(soapNs, env.getPrefix() == null ? "Header" : env.getPrefix() + ":Header");
			env.insertBefore(header, env.getFirstChild());
		}
		Element security = child(header, WSSE, "Security");
		if (security == null)
		{
			security = header.getOwnerDocument().createElementNS(WSSE, "wsse:Security");
			header.appendChild(security);
		}
		Element token = assertion.getDOM() != null ? assertion.getDOM()
				: Configuration.getMarshallerFactory().getMarshaller(assertion).marshall(assertion);
		security.appendChild(security.getOwnerDocument().importNode(token, true));
		return envelope;
	}

	/** The envelope as a SAAJ message. */
	public static SOAPMessage toSoap(Document envelope) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(envelope), new StreamResult(out));
		String protocol = SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(envelope.getDocumentElement().getNamespaceURI())
				? SOAPConstants.SOAP_1_1_PROTOCOL
				: SOAPConstants.SOAP_1_2_PROTOCOL;
		return MessageFactory.newInstance(protocol).createMessage(new MimeHeaders(),
				new ByteArrayInputStream(out.toByteArray()));
	}

	/** The saml2:Assertion elements of the header's wsse:Security elements; none: an empty list. */
	public List<Element> getSAML2Assertions(SOAPHeader header)
	{
		List<Element> result = new ArrayList<Element>();
		if (header == null)
			return result;
		NodeList securities = header.getElementsByTagNameNS(WSSE, "Security");
		for (int i = 0; i < securities.getLength(); i++)
		{
			for (Node n = securities.item(i).getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element && SAML2.equals(n.getNamespaceURI()) && "Assertion".equals(n.getLocalName()))
					result.add((Element) n);
			}
		}
		return result;
	}

	private static Element child(Element parent, String ns, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && localName.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI()))
				return (Element) n;
		}
		return null;
	}
}
