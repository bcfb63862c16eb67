/*
 * Checks RequestDocumentV3.createDocument on a registry submission in version 2.1, read from the
 * resource submit-2.1.xml. The result must be a 3.0 SubmitObjectsRequest with no 2.1 element left,
 * and with the element order, attributes and associations the assertions expect. A document
 * already in 3.0 form must come back as the very same object. The parse helper reads resources
 * namespace-aware, and attributes collects one attribute of each node in document order.
 */
package com.lanbelor.xds.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lanbelor.xds.source.io.RequestDocumentV3;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The V3 conversion the source runs on every request (RequestDocumentV3). */
class V3ConverterTest {

	static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	static Document parse(String resource) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, parsed nodes have no namespace URI or local name, so every
		// assertion by namespace and every lookup below would fail.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(V3ConverterTest.class.getResourceAsStream(resource));
	}

	@Test
	void aRegRep21SubmissionBecomes30() throws Exception {
		Document v3 = new RequestDocumentV3().createDocument(parse("submit-2.1.xml"));

		Element root = v3.getDocumentElement();
		assertEquals("urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0", root.getNamespaceURI());
		assertEquals("SubmitObjectsRequest", root.getLocalName());
		// The cast needs the first child to be an element, so the converted root must have no text
		// node before RegistryObjectList.
		Element list = (Element) root.getFirstChild();
		assertEquals(RIM, list.getNamespaceURI());
		assertEquals("RegistryObjectList", list.getLocalName());
		// The "*" local name matches every element still in the 2.1 namespace, and there must be
		// none.
		assertEquals(0, v3.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1", "*").getLength());

		Element doc = (Element) v3.getElementsByTagNameNS(RIM, "ExtrinsicObject").item(0);
		assertEquals("Slot", ((Element) doc.getFirstChild()).getLocalName());
		Element name = (Element) doc.getElementsByTagNameNS(RIM, "LocalizedString").item(0);
		assertEquals("Letter", name.getAttribute("value"));
		// The converted LocalizedString keeps only its value, with neither a charset nor an
		// xml:lang attribute.
		assertFalse(name.hasAttribute("charset") || name.hasAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));
		Element code = (Element) doc.getElementsByTagNameNS(RIM, "Classification").item(0);
		assertEquals("Document01", code.getAttribute("classifiedObject"));
		Element uid = (Element) doc.getElementsByTagNameNS(RIM, "ExternalIdentifier").item(0);
		assertEquals("Document01", uid.getAttribute("registryObject"));
		// getAttribute returns an empty string when an attribute is missing, so this asserts that
		// both ids were generated.
		assertFalse(uid.getAttribute("id").isEmpty() || code.getAttribute("id").isEmpty());

		assertEquals(List.of("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember", "urn:ihe:iti:2007:AssociationType:RPLC"),
				attributes(v3.getElementsByTagNameNS(RIM, "Association"), "associationType"));
		// This is the third rim:Value in document order, a position that follows from the contents
		// of the resource.
		assertEquals("Original", v3.getElementsByTagNameNS(RIM, "Value").item(2).getTextContent());
	}

	@Test
	void a30SubmissionPassesUnchanged() throws Exception {
		Document v3 = new RequestDocumentV3().createDocument(parse("submit-2.1.xml"));
		// assertSame requires the same instance to be returned, not an equal copy.
		assertSame(v3, new RequestDocumentV3().createDocument(v3));
	}

	private static List<String> attributes(NodeList l, String name) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < l.getLength(); i++) {
			Node n = l.item(i);
			// The cast holds because getElementsByTagNameNS returns only elements.
			values.add(((Element) n).getAttribute(name));
		}
		return values;
	}
}
