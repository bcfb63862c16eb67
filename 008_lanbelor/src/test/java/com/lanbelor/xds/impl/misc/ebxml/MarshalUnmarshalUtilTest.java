/*
 * Tests the ebXML binding round trip. documentEntryRoundTrip binds a register request to objects
 * and marshals the first ExtrinsicObject to bytes. It checks the fixed declaration prefix, cuts
 * off those 55 bytes as RegistrySQ does, unmarshals the bytes back and compares the fields and the
 * re-marshalled text. responseIntoDomNode marshals an AdhocQueryResponse into an empty DOM and
 * checks the path that EbxmlSQ follows. The parse helper is also used by EbxmlStoreTest.
 */
package com.lanbelor.xds.impl.misc.ebxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.oasis.ebxml.registry.bindings.lcm.SubmitObjectsRequest;
import org.oasis.ebxml.registry.bindings.query.AdhocQueryResponse;
import org.oasis.ebxml.registry.bindings.rim.ExternalIdentifierType;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The ebXML binding round trip: request element to objects, object to the cached XML form (with
 * the 55-byte declaration RegistrySQ cuts off) and back, and a response marshalled into a DOM.
 */
class MarshalUnmarshalUtilTest {

	/**
	 * Pure ASCII, so its character count equals its byte count, and that byte count is asserted to
	 * be 55.
	 */
	static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";

	static Document parse(String resource) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// Resolves the resource name relative to this class's package; namespace awareness is
		// needed for the binding to recognise the elements.
		return f.newDocumentBuilder().parse(MarshalUnmarshalUtilTest.class.getResourceAsStream(resource));
	}

	@Test
	void documentEntryRoundTrip() throws Exception {
		Element body = parse("register-docset.xml").getDocumentElement();
		SubmitObjectsRequest req = (SubmitObjectsRequest) BindingUtility.getInstance().getRequestObject(body);
		List objs = BindingUtility.getInstance().getRegistryObjectList(req.getRegistryObjectList());
		// The resource holds six registry objects, and the first one in document order is the
		// ExtrinsicObject.
		assertEquals(6, objs.size());
		ExtrinsicObject doc = (ExtrinsicObject) objs.get(0);

		MarshalUnmarshalUtil mu = new MarshalUnmarshalUtil();
		byte[] xml = mu.marshallToByte(doc);
		String text = new String(xml, StandardCharsets.UTF_8);
		// Asserting the length ties the offset 55 below to this exact declaration.
		assertEquals(55, DECLARATION.getBytes(StandardCharsets.UTF_8).length);
		assertTrue(text.startsWith(DECLARATION + "<"), text);
		assertFalse(text.contains("\n"), "not indented");

		// what RegistrySQ nests into its response: the element without the declaration
		String element = new String(xml, 55, xml.length - 55, StandardCharsets.UTF_8);
		assertTrue(element.matches("(?s)<\\w+:ExtrinsicObject .*</\\w+:ExtrinsicObject>"), element);

		ExtrinsicObject back = (ExtrinsicObject) mu.unmarshall(xml);
		assertEquals("Document01", back.getId());
		assertEquals("text/xml", back.getMimeType());
		assertEquals(6, back.getSlot().size());
		assertEquals(6, back.getClassification().size());
		assertEquals("Entlassungsbrief", back.getName().getLocalizedString().get(0).getValue());
		// Index 1 is the second ExternalIdentifier of the resource, the one holding the uniqueId
		// value.
		ExternalIdentifierType uid = back.getExternalIdentifier().get(1);
		assertEquals("1.2.40.0.99.1.3.1", uid.getValue());
		// Marshalling the unmarshalled object again must give the same text byte for byte.
		assertEquals(text, mu.marshall(back));
	}

	@Test
	void responseIntoDomNode() throws Exception {
		BindingUtility bu = BindingUtility.getInstance();
		AdhocQueryResponse rsp = bu.queryFac.createAdhocQueryResponse();
		rsp.setStatus(Utility.STATUS_SUCCESS);
		rsp.setRegistryObjectList(bu.rimFac.createRegistryObjectListType());
		ExtrinsicObject doc = bu.rimFac.createExtrinsicObject();
		doc.setId("urn:uuid:00000000-0000-0000-0000-000000000001");
		rsp.getRegistryObjectList().getIdentifiable().add(doc);

		Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		new MarshalUnmarshalUtil().marshall3(rsp, dom);
		// EbxmlSQ walks root -> first child to reach the list it appends to
		Element list = (Element) dom.getFirstChild().getFirstChild();
		assertEquals("RegistryObjectList", list.getLocalName());
		assertEquals("ExtrinsicObject", list.getFirstChild().getLocalName());

		// not a request element: nothing to bind
		assertNull(bu.getRequestObject(list));
	}
}
