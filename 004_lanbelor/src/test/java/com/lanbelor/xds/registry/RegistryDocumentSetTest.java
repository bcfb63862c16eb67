/*
 * Runs in @Order sequence on one shared database, and each test starts from the rows the earlier
 * ones left. Order 2 queries the documents registered by order 1, orders 4 and 5 change them, and
 * order 6 deletes everything built so far, so most tests fail when run alone. Requests go through
 * RegistryHost.soap with messages from test resources, and each result is checked on the response
 * status and again on the tables through rows. RegistryErrorTest reuses the constants and
 * errorCodes.
 */
package com.lanbelor.xds.registry;

import static com.lanbelor.xds.registry.RegistryHost.ids;
import static com.lanbelor.xds.registry.RegistryHost.message;
import static com.lanbelor.xds.registry.RegistryHost.query;
import static com.lanbelor.xds.registry.RegistryHost.rows;
import static com.lanbelor.xds.registry.RegistryHost.soap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.xds.impl.misc.sq.XDSDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.w3c.dom.Element;

/**
 * The life of one submission in the registry started from XdsRegistry.xml: registered (ITI-42),
 * found by the stored queries (ITI-18), listed by the delete daemon, versioned by an update
 * (ITI-57), moved to a new patient id (ITI-64), deleted (ITI-62).
 */
@TestMethodOrder(OrderAnnotation.class)
class RegistryDocumentSetTest {

	static final String REGISTER = "urn:ihe:iti:2007:RegisterDocumentSet-b";
	static final String SQ = "urn:ihe:iti:2007:RegistryStoredQuery";
	static final String SUCCESS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
	static final String FAILURE = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";
	/**
	 * The ampersands are escaped because the value is pasted into XML text; the single quotes stay
	 * part of the slot value as sent.
	 */
	static final String PATIENT = "'4711^^^&amp;1.2.40.0.99.1&amp;ISO'";

	/** The error codes of a RegistryResponse or AdhocQueryResponse. */
	static List<String> errorCodes(Element rsp) {
		// Collects the errorCode attributes of RegistryError descendants in any namespace, in
		// document order; a response without errors gives an empty list.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rsp.getElementsByTagNameNS("*", "RegistryError").getLength(); i++) {
			l.add(((Element) rsp.getElementsByTagNameNS("*", "RegistryError").item(i)).getAttribute("errorCode"));
		}
		return l;
	}

	@Test
	@Order(1)
	void registerThenTheSameAgainIsADuplicate() throws Exception {
		Element rsp = soap("/XdsRegistry", REGISTER, message("register.xml"));
		// The error codes are passed as the assertion message, so a failure shows why the registry
		// refused.
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		assertEquals(Arrays.asList("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"),
				rows("select distinct status from extrinsicobject"));
		// register.xml holds two documents and one submission set, linked by two associations.
		assertEquals(2, rows("select id from extrinsicobject").size());
		assertEquals(1, rows("select id from registrypackage").size());
		assertEquals(2, rows("select id from association").size());

		// The same message a second time must fail as a duplicate, and the unchanged count of 2
		// shows that nothing of it was stored.
		rsp = soap("/XdsRegistry", REGISTER, message("register.xml"));
		assertEquals(FAILURE, rsp.getAttribute("status"));
		assertEquals(Arrays.asList("XDSDuplicateUniqueIdInRegistry"), errorCodes(rsp));
		assertEquals(2, rows("select id from extrinsicobject").size());
	}

	@Test
	@Order(2)
	void storedQueriesReturnTheSubmission() throws Exception {
		// The document ids come sorted from the database, and the query results are sorted with
		// sorted() before comparing, so the order of the response does not matter.
		List<String> docs = rows("select id from extrinsicobject order by id");
		String set = rows("select id from registrypackage").get(0);

		// Each stored query is chosen by its id and given the slots it requires; RegistryErrorTest
		// shows that leaving out the status slot is refused.
		Element rsp = soap("/XdsRegistry", SQ, query("LeafClass", "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d",
				"$XDSDocumentEntryPatientId", PATIENT,
				"$XDSDocumentEntryStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')"));
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		assertEquals(docs, sorted(ids(rsp, "ExtrinsicObject")));

		rsp = soap("/XdsRegistry", SQ, query("LeafClass", "urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83",
				"$XDSSubmissionSetEntryUUID", "'" + set + "'"));
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		assertEquals(Arrays.asList(set), ids(rsp, "RegistryPackage"));
		assertEquals(docs, sorted(ids(rsp, "ExtrinsicObject")));
		assertEquals(2, ids(rsp, "Association").size());

		rsp = soap("/XdsRegistry", SQ, query("LeafClass", "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3",
				"$patientId", PATIENT,
				"$XDSDocumentEntryStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')",
				"$XDSSubmissionSetStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')",
				"$XDSFolderStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')"));
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		assertEquals(Arrays.asList(set), ids(rsp, "RegistryPackage"));
		assertEquals(docs, sorted(ids(rsp, "ExtrinsicObject")));
		assertEquals(2, ids(rsp, "Association").size());

		rsp = soap("/XdsRegistry", SQ, query("LeafClass", "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4",
				"$XDSDocumentEntryEntryUUID", "('" + docs.get(0) + "')"));
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		// A query for only the first document returns just that one.
		assertEquals(docs.subList(0, 1), ids(rsp, "ExtrinsicObject"));

		rsp = soap("/XdsRegistry", SQ, query("LeafClass", "urn:uuid:51224314-5390-4169-9b91-b1980040715a",
				"$uuid", "('" + docs.get(1) + "')"));
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		// Asked with the second document's uuid, the query returns the set and exactly one
		// association, the one that links them.
		assertEquals(Arrays.asList(set), ids(rsp, "RegistryPackage"));
		assertEquals(1, ids(rsp, "Association").size());
	}

	@Test
	@Order(3)
	void deleteDaemonListsTheDocumentsAtItsInterval() throws Exception {
		// The daemon is looked up by its configuration name; clearing its cached worklist first
		// makes sure the value read afterwards comes from a run after this point.
		SusiService daemon = (SusiService) RegistryHost.host().cfg().getCI("XdsRegistryDaemon");
		daemon.storeCachedObject("XdsRegistryDaemon_XDSDocument", null);
		// Three daemon intervals (3000 ms at DAEMON_INTERVAL_MS 1000) give the daemon time to run
		// and store a fresh worklist.
		Thread.sleep(3 * RegistryHost.DAEMON_INTERVAL_MS);
		XDSDocument worklist = (XDSDocument) daemon.getCachedObject("XdsRegistryDaemon_XDSDocument");
		// allIdsH maps each document id to its patient id: the keys must be every entry in
		// extrinsicobject, and the values all the one patient.
		assertEquals(rows("select id from extrinsicobject order by id"), sorted(new ArrayList<String>(worklist.allIdsH.keySet())));
		assertEquals(Collections.singleton("4711^^^&1.2.40.0.99.1&ISO"), new HashSet<String>(worklist.allIdsH.values()));
	}

	@Test
	@Order(4)
	void updateMakesANewVersionAndDeprecatesTheOld() throws Exception {
		// Finds the entry registered under this unique id; its id becomes the logical id of the
		// update.
		String old = rows("select e.id from extrinsicobject e, externalidentifier u where u.registryObject = e.id"
				+ " and u.value = '1.2.40.0.99.1.3.1'").get(0);
		// The {lid} placeholder in update.xml is replaced with the old entry's id.
		Element rsp = soap("/XdsRegistry", "urn:ihe:iti:2010:UpdateDocumentSet", message("update.xml", "lid", old));
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		// Both versions share the lid; ordered by versionName, version 1 must be deprecated and
		// version 2 approved.
		assertEquals(Arrays.asList("1|urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated",
				"2|urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"),
				rows("select concat(versionName, '|', status) from extrinsicobject where lid = ? order by versionName", old));
	}

	@Test
	@Order(5)
	void patientIdChangeRelinksTheDocuments() throws Exception {
		// ITI-64 over HL7 v2: 4711 (XAD-PID and local id) becomes 4790; the handler stores the link
		// and sends this registry an update that moves the approved documents to the new id
		String ack = RegistryHost.mllp(PatientFeedTest.MSH + "ADT^A43^ADT_A43|A43-4711|P|2.5\rEVN|A43|20240301120000\r"
				+ "PID|||4790" + PatientFeedTest.XDS + "~L4790^^^&1.2.40.0.99.7&ISO||Muster^Max\r"
				+ "MRG|4711" + PatientFeedTest.XDS + "~4711" + PatientFeedTest.XDS + "\r");
		// The handler has to accept the change before the link and the relinked documents can be
		// checked.
		assertTrue(ack.contains("\rMSA|AA|A43-4711"), ack);
		// xpid holds a single link row, new id before old.
		assertEquals(Arrays.asList("4790^^^&1.2.40.0.99.1&ISO|4711^^^&1.2.40.0.99.1&ISO"), rows("select concat(newxad, '|', oldxad) from xpid"));
		// Only approved documents are examined, and they must all carry the new id 4790.
		assertEquals(Arrays.asList("4790^^^&1.2.40.0.99.1&ISO"), rows("select distinct p.value from extrinsicobject d, externalidentifier p"
				+ " where p.registryObject = d.id and p.identificationScheme = 'urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427'"
				+ " and d.status = 'urn:oasis:names:tc:ebxml-regrep:StatusType:Approved'"));
	}

	@Test
	@Order(6)
	void deleteRemovesTheSubmissions() throws Exception {
		// Every set, entry and association left by the earlier tests, both versions included, is
		// referenced in one removal request.
		StringBuilder refs = new StringBuilder();
		for (String table : new String[] { "registrypackage", "extrinsicobject", "association" }) {
			for (String id : rows("select id from " + table)) {
				refs.append("<rim:ObjectRef id='").append(id).append("'/>");
			}
		}
		Element rsp = soap("/XdsRegistry", "urn:ihe:iti:2010:DeleteDocumentSet",
				"<lcm:RemoveObjectsRequest xmlns:lcm='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0' xmlns:rim='"
						+ RegistryHost.RIM + "'><rim:ObjectRefList>" + refs + "</rim:ObjectRefList></lcm:RemoveObjectsRequest>");
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		// Classifications and slots of the removed objects must be gone too; the union of all five
		// queries has to be empty.
		assertEquals(0, rows("select id from extrinsicobject union select id from registrypackage union select id from association"
				+ " union select id from classification union select parent from slot").size());
	}

	/**
	 * Sorts in place and returns the same list for use inside an assertion; callers pass fresh
	 * lists from rows or ids.
	 */
	private static List<String> sorted(List<String> l) {
		Collections.sort(l);
		return l;
	}
}
