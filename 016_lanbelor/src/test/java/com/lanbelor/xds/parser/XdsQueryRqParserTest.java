/*
 * Drives XdsParserContainer with the sample FindDocuments query and with edited copies of it. The
 * container picks the query-request parser, which exposes the stored query id and name and the
 * typed FindDocuments parameters. An unknown query id is kept as an unsupported query, and a
 * request with no AdhocQuery or no id attribute fails in the container's constructor.
 */
package com.lanbelor.xds.parser;

import static com.lanbelor.xds.parser.Samples.STL;
import static com.lanbelor.xds.parser.Samples.example;
import static com.lanbelor.xds.parser.Samples.first;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.Test;

import com.lanbelor.xds.parser.obj.XdsQueryFindDocs;

class XdsQueryRqParserTest
{
	/**
	 * Namespace of the ebXML registry information model elements edited below.
	 */
	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	@Test
	void findDocumentsRequestGoesToTheQueryParser() throws Exception
	{
		XdsParserContainer c = new XdsParserContainer(example("FindDocQueryRq.xml"), STL);

		assertTrue(c.isQueryRq());
		assertFalse(c.isSubmitRqQueryRsp());
		XdsQueryRqParser q = c.getQueryRqParser();
		assertSame(q, c.getUsedParser());
		assertEquals("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", q.getQueryRq().getStoredQueryID());
		assertEquals("FindDocuments", q.getQueryRq().getStoredQueryName());
		assertTrue(q.isFindDocsRq());
		// the query factory cuts the quotes of the stored-query parameter
		assertEquals("4711^^^&1.2.3.4.5.6&ISO", XdsQueryFindDocs.T_PatId.getXValue(q.getFindDocsRq()).value());
		// The container reports the same patient id that the parsed parameter holds.
		assertEquals("4711^^^&1.2.3.4.5.6&ISO", c.getPatientID(null));
		List<String> classCodes = XdsQueryFindDocs.T_ClassCode.getXValue(q.getFindDocsRq()).value().stream()
				.map(c2 -> c2.getNodeRepresentation() + "^^" + c2.getSchemas()).toList();
		assertEquals(List.of("11488-4^^[2.16.840.1.113883.6.1]", "18842-5^^[2.16.840.1.113883.6.1]"), classCodes);
	}

	@Test
	void unknownStoredQueryIdIsKeptAsUnsupportedQuery() throws Exception
	{
		SOAPMessage msg = example("FindDocQueryRq.xml");
		// With this id the query is kept and reported as unsupported, named unknownQueryID, rather
		// than rejected.
		first(msg, RIM, "AdhocQuery").setAttribute("id", "urn:uuid:00000000-0000-4000-8000-000000000001");

		XdsParserContainer c = new XdsParserContainer(msg, STL);

		assertTrue(c.isQueryRq());
		assertTrue(c.getQueryRqParser().isUnsupportedQueryRq());
		assertEquals("unknownQueryID", c.getQueryRqParser().getQueryRq().getStoredQueryName());
	}

	@Test
	void findDocumentsForSourcePatientPrintsTheSourcePatientId() throws Exception
	{
		SOAPMessage msg = example("FindDocQueryRq.xml");
		// Changes the query id and renames the first slot to the source-patient-id parameter; the
		// patient id is then read from that slot.
		first(msg, RIM, "AdhocQuery").setAttribute("id", "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94ebb9f");
		first(msg, RIM, "Slot").setAttribute("name", "$XDSDocumentEntrySourcePatientId");

		XdsParserContainer c = new XdsParserContainer(msg, STL);

		assertEquals("4711^^^&1.2.3.4.5.6&ISO", c.getPatientID(null));
		assertTrue(c.toString().contains("< FindDocSourcePatientId"), c.toString());
	}

	@Test
	void adhocQueryRequestWithoutQueryOrQueryIdIsRejected() throws Exception
	{
		SOAPMessage noId = example("FindDocQueryRq.xml");
		first(noId, RIM, "AdhocQuery").removeAttribute("id");
		// A missing id attribute fails with a message naming queryID == NULL; a missing AdhocQuery
		// element fails with one naming that element.
		Exception e = assertThrows(Exception.class, () -> new XdsParserContainer(noId, STL));
		assertTrue(e.getMessage().contains("queryID == NULL"), e.getMessage());

		SOAPMessage noQuery = example("FindDocQueryRq.xml");
		Samples.remove(first(noQuery, RIM, "AdhocQuery"));
		e = assertThrows(Exception.class, () -> new XdsParserContainer(noQuery, STL));
		assertTrue(e.getMessage().contains("'AdhocQuery' element"), e.getMessage());
	}
}
