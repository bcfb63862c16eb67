/*
 * Checks the stored-query builders of the document entry, folder and submission set queries
 * through the DOM Document they return. The tests cover the query id, slot values in their quoted
 * forms and a dropped unparsable time bound, plus the exceptions for missing or doubled arguments.
 */
package com.lanbelor.xds.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.stored.XdsDocumentEntryQuery;
import com.lanbelor.xds.query.stored.XdsFolderQuery;
import com.lanbelor.xds.query.stored.XdsSubmissionSetQuery;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.CodeSchema;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The stored-query builders: the query they build and their argument errors. */
class QueryBuilderTest {

	/**
	 * A patient id with an assigning authority. The test expects it to be sent wrapped in single
	 * quotes.
	 */
	static final String PATIENT = "4711^^^&1.2.40.0.99.1&ISO";
	static final String[] APPROVED = { "Approved" };

	/** Slot name to its values, joined by a blank. */
	static Map<String, String> slots(Document query) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		NodeList l = query.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot");
		for (int i = 0; i < l.getLength(); i++) {
			Element slot = (Element) l.item(i);
			NodeList values = slot.getElementsByTagNameNS("*", "Value");
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < values.getLength(); j++) {
				sb.append(j > 0 ? " " : "").append(values.item(j).getTextContent());
			}
			m.put(slot.getAttribute("name"), sb.toString());
		}
		return m;
	}

	@Test
	void findDocumentsSendsCodesInTheIti18FormAndLeavesOutAWronglyFormattedTime() throws Exception {
		// Two class codes in the same scheme; each must appear as its own quoted, parenthesised
		// code^^scheme value.
		CodeQueryParameter classCodes = new CodeQueryParameter(new CodeSchema[] { new CodeSchema("11490-0", "2.16.840.1.113883.6.1"),
				new CodeSchema("18842-5", "2.16.840.1.113883.6.1") }, null);
		Document query = XdsDocumentEntryQuery.getInstance().findDocuments(new DocumentEntryPatientId(PATIENT), classCodes, null, null,
				new DateTimeRange("yesterday", "20240131"), null, null, null, null, null, null, null, APPROVED);

		// The AdhocQuery id must equal this fixed value for FindDocuments.
		assertEquals("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d",
				((Element) query.getElementsByTagNameNS("*", "AdhocQuery").item(0)).getAttribute("id"));
		Map<String, String> slots = slots(query);
		assertEquals("'" + PATIENT + "'", slots.get("$XDSDocumentEntryPatientId"));
		assertEquals("('11490-0^^2.16.840.1.113883.6.1') ('18842-5^^2.16.840.1.113883.6.1')", slots.get("$XDSDocumentEntryClassCode"));
		// The plain status "Approved" is expected to be expanded to the full status type URN.
		assertEquals("('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')", slots.get("$XDSDocumentEntryStatus"));
		// the unparsable lower bound is dropped, the upper one sent
		assertFalse(slots.containsKey("$XDSDocumentEntryCreationTimeFrom"));
		assertTrue(slots.containsKey("$XDSDocumentEntryCreationTimeTo"));
	}

	@Test
	void aMissingArgumentIsRefused() {
		// First case: no patient id. Second: a patient id but a null status array. Both must be
		// refused.
		assertThrows(MissingQueryArgumentException.class, () -> XdsDocumentEntryQuery.getInstance().findDocuments(null, null, null,
				null, null, null, null, null, null, null, null, null, APPROVED));
		assertThrows(MissingQueryArgumentException.class, () -> XdsDocumentEntryQuery.getInstance().findDocuments(
				new DocumentEntryPatientId(PATIENT), null, null, null, null, null, null, null, null, null, null, null, null));
		// The folder and submission set queries get neither a UUID nor a unique id.
		assertThrows(MissingQueryArgumentException.class, () -> XdsFolderQuery.getInstance().getFolderAndContents(null, null, null,
				null, null, null, null, null));
		assertThrows(MissingQueryArgumentException.class, () -> XdsSubmissionSetQuery.getInstance().getSubmissionSetAndContents(null,
				null, null, null, null, null, null));
	}

	@Test
	void aDoubledArgumentIsRefused() {
		String[] uuid = { "urn:uuid:0b1c8a7e-6f2d-4c55-9a48-1d3b5e2f7a90" };
		String[] uid = { "1.2.40.0.99.1.3.1" };
		// Each query gets both a UUID and a unique id for the same object, which must be refused
		// as a doubled argument.
		assertThrows(DoubleQueryArgumentException.class, () -> XdsDocumentEntryQuery.getInstance().getDocumentsAndAssociations(uuid,
				uid, null, null, null));
		assertThrows(DoubleQueryArgumentException.class, () -> XdsFolderQuery.getInstance().getFolderAndContents(uuid[0], uid[0],
				null, null, null, null, null, null));
		assertThrows(DoubleQueryArgumentException.class, () -> XdsSubmissionSetQuery.getInstance().getSubmissionSetAndContents(uuid[0],
				uid[0], null, null, null, null, null));
	}
}
