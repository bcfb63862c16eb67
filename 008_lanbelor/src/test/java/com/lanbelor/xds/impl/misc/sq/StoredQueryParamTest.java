package com.lanbelor.xds.impl.misc.sq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.utils.base.IdentC;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The stored query rules that need no database: the refused requests (unknown stored query id,
 * missing required parameter), which RegistrySQ rejects before it connects, and the XPath filter a
 * document subscription (DSUB) gets from its handler.
 */
class StoredQueryParamTest {

	private final IdentC ident = new IdentC(null, null, null, new STLSysOut());

	@Test
	void unknownStoredQueryIdIsRefused() {
		Exception e = assertThrows(Exception.class, () -> new RegistrySQ().V3StoredQuery(new XDS3StoredQueryReader(
				new StoredQueryRequest("urn:uuid:00000000-1111-2222-3333-444444444444")
						.slot("$XDSDocumentEntryPatientId", StoredQueryTest.PATIENT_4711).toElement()),
				ident, true, false));
		assertTrue(e.getMessage().contains("Unknown StoredQueryID"), e.getMessage());
	}

	@Test
	void missingRequiredParameterIsRefused() {
		Exception e = assertThrows(Exception.class, () -> new RegistrySQ().V3StoredQuery(new XDS3StoredQueryReader(
				new StoredQueryRequest("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d")
						.slot("$XDSDocumentEntryPatientId", StoredQueryTest.PATIENT_4711).toElement()),
				ident, true, false));
		assertTrue(e.getMessage().contains("Missing StoredQuery Parameter ($XDSDocumentEntryStatus)"), e.getMessage());
	}

	/**
	 * As SubscribeFilter builds it: a subscription for patient 4711 and class code 11490-0 matches
	 * the first document of the submission and not the second (class code 18842-5), each checked on
	 * its own.
	 */
	@Test
	void documentSubscriptionFilterMatchesPatientAndClassCode() throws Exception {
		AbstractQuery[] handlers = new XDS3StoredQueryReader(new StoredQueryRequest("urn:uuid:aa2332d0-f8fe-11e0-be50-0800200c9a66")
				.slot("$XDSDocumentEntryPatientId", StoredQueryTest.PATIENT_4711)
				.slot("$XDSDocumentEntryClassCode", "('11490-0^^2.16.840.1.113883.6.1')").toElement())
				.getQueryHandler(new HashMap<String, String>(), ident, false, true);
		assertEquals(1, handlers.length);
		XPathExpression[] filters = handlers[0].getXPathExpression(null);
		assertEquals(2, filters.length);

		Element submission = StoredQueryRequest.parse(getClass().getResourceAsStream("submission-4711.xml"));
		NodeList docs = submission.getElementsByTagNameNS(StoredQueryRequest.RIM, "ExtrinsicObject");
		assertEquals(true, matches(filters, (Element) docs.item(0)));
		assertEquals(false, matches(filters, (Element) docs.item(1)));
	}

	/**
	 * Two $XDSDocumentEntryReferenceIdList slots (AND, as in the stored query): a document carrying
	 * both reference ids matches the subscription.
	 */
	@Test
	void documentSubscriptionFilterMatchesRepeatedReferenceIdSlots() throws Exception {
		AbstractQuery[] handlers = new XDS3StoredQueryReader(new StoredQueryRequest("urn:uuid:aa2332d0-f8fe-11e0-be50-0800200c9a66")
				.slot("$XDSDocumentEntryPatientId", StoredQueryTest.PATIENT_4711)
				.slot("$XDSDocumentEntryReferenceIdList", "('A1^^^^urn:ihe:iti:xds:2013:accession')")
				.slot("$XDSDocumentEntryReferenceIdList", "('O1^^^^urn:ihe:iti:xds:2013:order')").toElement())
				.getQueryHandler(new HashMap<String, String>(), ident, false, true);
		Element entry = StoredQueryRequest.parse(new ByteArrayInputStream(("<rim:ExtrinsicObject xmlns:rim='" + StoredQueryRequest.RIM + "'>"
				+ "<rim:Slot name='urn:ihe:iti:xds:2013:referenceIdList'><rim:ValueList><rim:Value>A1^^^^urn:ihe:iti:xds:2013:accession</rim:Value>"
				+ "<rim:Value>O1^^^^urn:ihe:iti:xds:2013:order</rim:Value></rim:ValueList></rim:Slot>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' value='4711^^^&amp;1.2.40.0.99.1&amp;ISO'/>"
				+ "</rim:ExtrinsicObject>").getBytes("UTF-8")));
		assertEquals(true, matches(handlers[0].getXPathExpression(null), entry));
	}

	/** All filters true on the entry, copied into a document of its own. */
	private static boolean matches(XPathExpression[] filters, Element entry) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document own = f.newDocumentBuilder().newDocument();
		own.appendChild(own.importNode(entry, true));
		for (XPathExpression x : filters) {
			if (!(Boolean) x.evaluate(own.getDocumentElement(), XPathConstants.BOOLEAN)) {
				return false;
			}
		}
		return true;
	}
}
