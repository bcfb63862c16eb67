/*
 * Builds an AdhocQueryRequest as an XML string and parses it into a namespace-aware DOM element.
 * slot calls chain and collect parameters in call order; toElement reads them all, so it is called
 * last.
 */
package com.lanbelor.xds.impl.misc.sq;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * A Registry Stored Query request body (AdhocQueryRequest) for the tests: the stored query id,
 * LeafClass, and one rim:Slot per parameter with its value as the consumer writes it.
 */
class StoredQueryRequest {

	/**
	 * The rim namespace; tests use it with getElementsByTagNameNS.
	 */
	static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	private final String id;
	/**
	 * One rim:Slot per slot call; calling it twice with the same name gives two slots.
	 */
	private final StringBuilder slots = new StringBuilder();

	StoredQueryRequest(String id) {
		this.id = id;
	}

	StoredQueryRequest slot(String name, String value) {
		// & is escaped before <, so the "&lt;" just written is not turned into "&amp;lt;". A value
		// such as '&1.2.3&ISO' then parses as text. The name and the id go in unescaped inside
		// single quotes, so they must hold no ' or &.
		slots.append("<rim:Slot name='").append(name).append("'><rim:ValueList><rim:Value>")
				.append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</rim:Value></rim:ValueList></rim:Slot>");
		return this;
	}

	Element toElement() throws Exception {
		String xml = "<query:AdhocQueryRequest xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' xmlns:rim='" + RIM + "'>"
				+ "<query:ResponseOption returnType='LeafClass' returnComposedObjects='true'/>"
				+ "<rim:AdhocQuery id='" + id + "'>" + slots + "</rim:AdhocQuery></query:AdhocQueryRequest>";
		return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getElementsByTagNameNS and getLocalName on the parsed tree
		// would find nothing.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(in).getDocumentElement();
	}
}
