/*
 * Stand-in for the maker's XML library (com.lanbelor.xml), which no registry serves: builds
 * namespace-aware DOM documents element by element.
 */
package com.lanbelor.xml.creation;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class XmlCreator
{
	private XmlCreator()
	{
	}

	/** A new document whose root element has that (qualified) name in that namespace. */
	public static Document createDocumentWithNS(String rootName, String namespace) throws ParserConfigurationException
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElementNS(namespace, rootName));
		return doc;
	}

	/** Appends a new element with that (qualified) name in that namespace to the parent. */
	public static Element appendElementNS(Element parent, String namespace, String name)
	{
		Element e = parent.getOwnerDocument().createElementNS(namespace, name);
		parent.appendChild(e);
		return e;
	}
}
