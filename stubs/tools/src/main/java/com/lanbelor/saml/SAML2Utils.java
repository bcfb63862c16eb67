/*
 * Stand-in for the maker's SAML helpers (com.lanbelor.saml.SAML2Utils), which no registry serves:
 * OpenSAML 2 set-up, unmarshalling, and the XSPA attributes of an XUA assertion (subject id,
 * purpose of use, role), plain or coded as an HL7 v3 CE element (code, codeSystem, displayName).
 */
package com.lanbelor.saml;

import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SAML2Utils
{
	public static final String XSPA_SUBJECT = "urn:oasis:names:tc:xspa:1.0:subject:subject-id";
	public static final String XSPA_PURPOSE_OF_USE = "urn:oasis:names:tc:xspa:1.0:subject:purposeofuse";
	public static final String XACML_ROLE = "urn:oasis:names:tc:xacml:2.0:subject:role";

	private static boolean bootstrapped;

	/** Sets OpenSAML up once. */
	public static synchronized void bootstrap() throws ConfigurationException
	{
		if (!bootstrapped)
		{
			DefaultBootstrap.bootstrap();
			bootstrapped = true;
		}
	}

	/**
	 * The SAML object of the element (an Assertion for a saml2:Assertion). It is read from a copy
	 * in a document of its own (with the namespaces declared around it), since the DOM of a SOAP
	 * message need not take the ID attributes that a signature check relies on.
	 */
	public static XMLObject fromElement(Element element) throws Exception
	{
		bootstrap();
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();
		Element copy = (Element) doc.importNode(element, true);
		doc.appendChild(copy);
		for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode())
		{
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
			{
				Node a = attrs.item(i);
				if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())
						&& !copy.hasAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, a.getLocalName()))
					copy.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, a.getNodeName(), a.getNodeValue());
			}
		}
		return Configuration.getUnmarshallerFactory().getUnmarshaller(copy).unmarshall(copy);
	}

	/** The subject id, or null. */
	public static String getXSPASubject(Assertion assertion)
	{
		Element v = value(assertion, XSPA_SUBJECT);
		return v == null ? null : v.getTextContent().trim();
	}

	/** The plain purpose of use; an assertion without one throws. */
	public static String getPurposeOfUse(Assertion assertion) throws Exception
	{
		return text(assertion, XSPA_PURPOSE_OF_USE);
	}

	/** The plain role; an assertion without one throws. */
	public static String getRole(Assertion assertion) throws Exception
	{
		return text(assertion, XACML_ROLE);
	}

	/** {code, codeSystem, displayName} of a coded purpose of use, or null. */
	public static String[] getPurposeOfUseCoded(Assertion assertion)
	{
		return coded(assertion, XSPA_PURPOSE_OF_USE);
	}

	/** {code, codeSystem, displayName} of a coded role, or null. */
	public static String[] getRoleCoded(Assertion assertion)
	{
		return coded(assertion, XACML_ROLE);
	}

	private static String text(Assertion assertion, String name) throws Exception
	{
		Element v = value(assertion, name);
		if (v == null)
			throw new Exception("assertion has no attribute " + name);
		return v.getTextContent().trim();
	}

	private static String[] coded(Assertion assertion, String name)
	{
		Element v = value(assertion, name);
		if (v == null)
			return null;
		for (Node n = v.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && ((Element) n).hasAttribute("code"))
			{
				Element ce = (Element) n;
				return new String[] { ce.getAttribute("code"), ce.getAttribute("codeSystem"),
						ce.getAttribute("displayName") };
			}
		}
		return null;
	}

	/** The DOM of the first AttributeValue of the attribute, or null. */
	private static Element value(Assertion assertion, String name)
	{
		for (AttributeStatement st : assertion.getAttributeStatements())
		{
			for (Attribute a : st.getAttributes())
			{
				List<XMLObject> values = a.getAttributeValues();
				if (name.equals(a.getName()) && !values.isEmpty())
					return values.get(0).getDOM();
			}
		}
		return null;
	}
}
