/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * Finds single elements in SOAP messages: the root element of the body, a descendant by name,
 * and the WS-Addressing values of the header.
 */
package com.lanbelor.translog.soap;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class STLSoapUtil
{
	private static final String WSA = "http://www.w3.org/2005/08/addressing";

	private STLSoapUtil()
	{
	}

	public static Element getSingleBodyRootElem(SOAPMessage msg, boolean mustExist) throws SOAPException
	{
		return getSingleBodyRootElem(msg.getSOAPBody(), mustExist);
	}

	public static Element getSingleBodyRootElem(SOAPBody body, boolean mustExist) throws SOAPException
	{
		return getSingleBodyRootElem((Element) body, mustExist);
	}

	/**
	 * From an Envelope or a Body element: the one element in the body. Any other element is taken
	 * to be the body root already and is given back.
	 */
	public static Element getSingleBodyRootElem(Element elem, boolean mustExist) throws SOAPException
	{
		if (elem == null)
		{
			if (mustExist)
			{
				throw new SOAPException("no SOAP element given");
			}
			return null;
		}
		if (isSoap(elem, "Envelope"))
		{
			elem = singleChild(elem, "Body", mustExist);
			if (elem == null)
			{
				return null;
			}
		}
		if (!isSoap(elem, "Body"))
		{
			return elem;
		}
		Element root = null;
		for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				if (root != null)
				{
					throw new SOAPException("more than one element in the SOAP body");
				}
				root = (Element) n;
			}
		}
		if (root == null && mustExist)
		{
			throw new SOAPException("no element in the SOAP body");
		}
		return root;
	}

	private static boolean isSoap(Element e, String localName)
	{
		String ns = e.getNamespaceURI();
		return localName.equals(e.getLocalName())
				&& (SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(ns) || SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(ns));
	}

	private static Element singleChild(Element parent, String localName, boolean mustExist) throws SOAPException
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && isSoap((Element) n, localName))
			{
				return (Element) n;
			}
		}
		if (mustExist)
		{
			throw new SOAPException("no SOAP " + localName + " found");
		}
		return null;
	}

	/**
	 * The one element below parent (among all descendants when recursive, else among the children)
	 * with that namespace and local name; null when there is none and it need not exist. More than
	 * one is an error.
	 */
	public static Element getSingleElem(String ns, String localName, Element parent, boolean recursive, boolean mustExist)
			throws SOAPException
	{
		Element found = null;
		if (recursive)
		{
			NodeList list = parent.getElementsByTagNameNS(ns, localName);
			if (list.getLength() > 1)
			{
				throw new SOAPException("more than one {" + ns + "}" + localName + " found");
			}
			found = (Element) list.item(0);
		}
		else
		{
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI()))
				{
					if (found != null)
					{
						throw new SOAPException("more than one {" + ns + "}" + localName + " found");
					}
					found = (Element) n;
				}
			}
		}
		if (found == null && mustExist)
		{
			throw new SOAPException("no {" + ns + "}" + localName + " found");
		}
		return found;
	}

	public static String getSingleElemTextContent(String ns, String localName, Element parent, boolean recursive,
			boolean mustExist) throws SOAPException
	{
		Element e = getSingleElem(ns, localName, parent, recursive, mustExist);
		return e == null ? null : e.getTextContent().trim();
	}

	public static String getSOAPHeaderTO(SOAPHeader header, boolean mustExist) throws SOAPException
	{
		return headerValue(header, "To", mustExist);
	}

	public static String getSOAPHeaderAction(SOAPHeader header, boolean mustExist) throws SOAPException
	{
		return headerValue(header, "Action", mustExist);
	}

	public static String getSOAPHeaderMsgID(SOAPHeader header, boolean mustExist) throws SOAPException
	{
		return headerValue(header, "MessageID", mustExist);
	}

	private static String headerValue(SOAPHeader header, String localName, boolean mustExist) throws SOAPException
	{
		if (header == null)
		{
			if (mustExist)
			{
				throw new SOAPException("no SOAP header");
			}
			return null;
		}
		return getSingleElemTextContent(WSA, localName, header, false, mustExist);
	}
}
