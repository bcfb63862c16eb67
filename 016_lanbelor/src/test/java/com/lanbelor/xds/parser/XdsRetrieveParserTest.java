/*
 * Runs XdsParserContainer on sample retrieve request and response messages. A request goes to
 * XdsRetrieveRqParser, which lists one item per DocumentRequest with an optional home community id
 * and rejects a DocumentRequest that has no DocumentUniqueId. A response goes to
 * XdsRetrieveRspParser, which reads the status and each returned document with its attachment.
 */
package com.lanbelor.xds.parser;

import static com.lanbelor.xds.parser.Samples.STL;
import static com.lanbelor.xds.parser.Samples.first;
import static com.lanbelor.xds.parser.Samples.resource;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItemRsp;

class XdsRetrieveParserTest
{
	/**
	 * Namespace of the XDS.b DocumentRequest, DocumentUniqueId and Document elements.
	 */
	private static final String XDSB = "urn:ihe:iti:xds-b:2007";

	@Test
	void retrieveRequestGoesToTheRetrieveRequestParser() throws Exception
	{
		XdsParserContainer c = new XdsParserContainer(resource("RetrieveDocumentSetRq.xml"), STL);

		XdsRetrieveRqParser p = assertInstanceOf(XdsRetrieveRqParser.class, c.getUsedParser());
		assertTrue(c.resultFound());
		assertFalse(c.isParserFound()); // counts only query and submit/query-response parsers
		assertEquals(XdsRetrieveRqParser.XdsRetrievType.RetrieveDocumentSetRequest, p.type());
		List<XdsRetrieveItem> items = p.items();
		assertEquals(2, items.size());
		assertEquals("urn:oid:1.2.3.4.5.1", items.get(0).hcID());
		// The second request has no home community id, so hcID is null, while its repository
		// unique id is still read.
		assertNull(items.get(1).hcID());
		assertEquals("1.2.3.4.5.100", items.get(1).repoUid());
		// itemsToArray keeps the request order and holds only the document unique ids.
		assertArrayEquals(new String[] { "1.2.3.4.5.200.1", "1.2.3.4.5.200.2" }, p.itemsToArray());
	}

	@Test
	void documentRequestWithoutDocumentUniqueIdIsRejected() throws Exception
	{
		SOAPMessage msg = resource("RetrieveDocumentSetRq.xml");
		// item(1) is the second DocumentRequest; removing its unique id makes the container's
		// constructor throw.
		Element secondRq = (Element) msg.getSOAPBody().getElementsByTagNameNS(XDSB, "DocumentRequest").item(1);
		Samples.remove((Element) secondRq.getElementsByTagNameNS(XDSB, "DocumentUniqueId").item(0));

		SException e = assertThrows(SException.class, () -> new XdsParserContainer(msg, STL));
		assertSame(SExceptionInfoXDS.MissingDocumentUniqueIDInDocumentRequest, e.getInfo());
	}

	@Test
	void retrieveResponseGoesToTheRetrieveResponseParser() throws Exception
	{
		SOAPMessage msg = resource("RetrieveDocumentSetRsp.xml");
		XdsParserContainer c = new XdsParserContainer(msg, STL);

		XdsRetrieveRspParser p = assertInstanceOf(XdsRetrieveRspParser.class, c.getUsedParser());
		assertTrue(p.status().success());
		assertEquals(1, p.items().size());
		XdsRetrieveItemRsp item = p.items().get(0);
		assertEquals("1.2.3.4.5.100", item.repoUid());
		assertEquals("1.2.3.4.5.200.1", item.docUid());
		assertEquals("text/plain", item.mimeType());
		assertNull(item.hcID());
		// The attachment is the decoded inline content: the five ASCII bytes of Hello.
		assertArrayEquals("Hello".getBytes(StandardCharsets.US_ASCII), item.getAttachment());
		// the inline content is replaced by an xop:Include that points at the document unique id
		Element include = first(msg, "http://www.w3.org/2004/08/xop/include", "Include");
		assertEquals("cid:1.2.3.4.5.200.1", include.getAttribute("href"));
		Element document = first(msg, XDSB, "Document");
		assertSame(document, include.getParentNode());
		// Empty text content shows that no base64 text is left beside the Include.
		assertEquals("", document.getTextContent());
	}
}
