package com.lanbelor.xds.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Brings submission metadata into the ebXML RegRep 3.0 form of XDS.b: a 2.1 SubmitObjectsRequest
 * (XDS.a) is rewritten as lcm:SubmitObjectsRequest with a rim:RegistryObjectList, the ids 3.0
 * requires and the 3.0 association types; 3.0 input passes through unchanged.
 */
public class V3Converter {

	private static final String RS_21 = "urn:oasis:names:tc:ebxml-regrep:registry:xsd:2.1";
	private static final String RIM_21 = "urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1";
	private static final String LCM_30 = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";
	private static final String RIM_30 = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
	private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

	public V3Converter() {
	}

	/**
	 * Removes xml:lang and charset from every LocalizedString below root, in place.
	 */
	protected void removeLangAndCharsetAttributeFromLocalizedString(Element root) {
		NodeList strings = root.getElementsByTagNameNS("*", "LocalizedString");
		for (int i = 0; i < strings.getLength(); i++) {
			Element s = (Element) strings.item(i);
			s.removeAttributeNS(XML_NS, "lang");
			s.removeAttribute("xml:lang");
			s.removeAttribute("charset");
		}
	}

	/**
	 * A 2.1 SubmitObjectsRequest as a new 3.0 document; any other document is returned as it is.
	 */
	public Document convertToV3(Document metadata) throws ParserConfigurationException {
		Element root = metadata.getDocumentElement();
		if (!RS_21.equals(root.getNamespaceURI())) {
			return metadata;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document v3 = factory.newDocumentBuilder().newDocument();
		Element request = v3.createElementNS(LCM_30, "lcm:SubmitObjectsRequest");
		request.setAttributeNS(XMLNS_NS, "xmlns:rim", RIM_30);
		v3.appendChild(request);
		for (Element list : elements(root)) {
			if (RIM_21.equals(list.getNamespaceURI()) && list.getLocalName().equals("LeafRegistryObjectList")) {
				Element objects = v3.createElementNS(RIM_30, "rim:RegistryObjectList");
				request.appendChild(objects);
				for (Element object : elements(list)) {
					objects.appendChild(convert(v3, object, null));
				}
			}
		}
		return v3;
	}

	/** One 2.1 rim element and its children in the 3.0 namespace; owner is the converted parent. */
	private Element convert(Document v3, Element e, Element owner) {
		String name = e.getLocalName();
		Element c = v3.createElementNS(RIM_30, "rim:" + name);
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (!XMLNS_NS.equals(a.getNamespaceURI())) {
				c.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
			}
		}
		// 3.0 requires ids and the references to the owning object that 2.1 left implicit
		if (!c.hasAttribute("id") && (name.equals("Classification") || name.equals("ExternalIdentifier")
				|| name.equals("Association"))) {
			c.setAttribute("id", "urn:uuid:" + UUID.randomUUID());
		}
		if (owner != null && name.equals("ExternalIdentifier") && !c.hasAttribute("registryObject")) {
			c.setAttribute("registryObject", owner.getAttribute("id"));
		}
		if (owner != null && name.equals("Classification") && !c.hasAttribute("classifiedObject")) {
			c.setAttribute("classifiedObject", owner.getAttribute("id"));
		}
		if (name.equals("Association")) {
			c.setAttribute("associationType", associationType(c.getAttribute("associationType")));
		}
		// 3.0 orders the slots before Name, Description and the other children
		List<Node> slots = new ArrayList<Node>();
		List<Node> others = new ArrayList<Node>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element child = convert(v3, (Element) n, c);
				(child.getLocalName().equals("Slot") ? slots : others).add(child);
			} else if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() != 0) {
				others.add(v3.createTextNode(n.getNodeValue()));
			}
		}
		slots.addAll(others);
		for (Node n : slots) {
			c.appendChild(n);
		}
		return c;
	}

	/** HasMember and the IHE relation codes of 2.1 as 3.0 association type URNs. */
	private String associationType(String type) {
		if (type.startsWith("urn:")) {
			return type;
		}
		if (type.equals("HasMember")) {
			return "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";
		}
		return "urn:ihe:iti:2007:AssociationType:" + type;
	}

	private List<Element> elements(Element parent) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				l.add((Element) n);
			}
		}
		return l;
	}
}
