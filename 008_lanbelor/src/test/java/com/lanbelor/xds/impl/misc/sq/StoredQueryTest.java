/*
 * setUp rebuilds the database and registers two submissions through EbxmlRequest, committing after
 * each. It records the id assigned to each symbolic id in idMap. Each test builds a request with
 * StoredQueryRequest and runs it through RegistrySQ or EbxmlSQ. It then compares the response's
 * objects, as a sorted set of "Kind:symbolicName", with the expected set. idMap is the state
 * shared by setUp, objects() and the tests, which put real ids into uuid slots.
 */
package com.lanbelor.xds.impl.misc.sq;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.xds.impl.misc.ebxml.request.EbxmlRequest;
import com.lanbelor.xds.impl.misc.sq.ebxml.EbxmlSQ;
import com.lanbelor.xds.impl.misc.sq.ebxml.IDMapHandl;
import com.lanbelor.xds.impl.misc.sq.ebxml.SqlRows;
import com.lanbelor.xds.test.RegistryTestDB;
import com.lanbelor.xds.utils.base.IdentC;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The rules of the stored queries on a small stored registry: patient 4711 with a submission set,
 * two documents (class codes 11490-0 and 18842-5) and a folder holding the first; patient 4712
 * with one document. Each query runs as 004 RegistryStoredQuery runs it: XDS3StoredQueryReader,
 * QueryFactory (log.properties) and RegistrySQ, or EbxmlSQ for the ids off RegistrySQ's list.
 * Skipped without XDS_TEST_JDBC_URL.
 */
class StoredQueryTest {

	/**
	 * Written as a consumer writes query parameters: a status list in parentheses with quoted
	 * items, and a single patient id in quotes. StoredQueryParamTest reuses PATIENT_4711.
	 */
	static final String APPROVED = "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')";
	static final String PATIENT_4711 = "'4711^^^&1.2.40.0.99.1&ISO'";

	private IdentC ident;
	/**
	 * Symbolic id from the submission (e.g. "Document01") mapped to the id it got on registration.
	 * JUnit Jupiter makes a new test instance per test, so each test starts with an empty map.
	 */
	private HashMap<String, String> idMap = new HashMap<String, String>();

	@BeforeEach
	void setUp() throws Throwable {
		// Order matters: the database first, then an IdentC on it, then the registrations that
		// fill it.
		RegistryTestDB.recreateDatabase();
		ident = RegistryTestDB.newIdentC();
		register("submission-4711.xml");
		// Registering patient 4712 too lets the tests see that another patient's document is left
		// out.
		register("submission-4712.xml");
	}

	@AfterEach
	void tearDown() throws Exception {
		if (ident != null) {
			ident.getDb().rollbackAndClose(ident.getStl());
		}
	}

	/** As 004 RegisterDocumentSet: onMessage, then commit; the new ids are kept by symbolic id. */
	private void register(String resource) throws Exception {
		Element request = StoredQueryRequest.parse(getClass().getResourceAsStream(resource));
		IDMapHandl idmapHandl = new IDMapHandl();
		new EbxmlRequest().onMessage(request, idmapHandl, ident, null, false, "urn:ihe:iti:2007:RegisterDocumentSet-b", null,
				new SqlRows());
		// Each call gets its own IDMapHandl, so the ids of both submissions add up in idMap.
		idMap.putAll(idmapHandl.idMap);
		ident.commitAndClose();
	}

	/** The fast path of 004 RegistryStoredQuery. */
	private Document registrySQ(StoredQueryRequest rq) throws Exception {
		XDSDocument reply = new RegistrySQ().V3StoredQuery(new XDS3StoredQueryReader(rq.toElement()), ident, true, false);
		// RegistrySQ returns the response as bytes; parse gives the root element, and
		// getOwnerDocument gives the Document.
		return StoredQueryRequest.parse(new ByteArrayInputStream((byte[]) reply.get())).getOwnerDocument();
	}

	/** The ebXML path of 004 RegistryStoredQuery. */
	private Document ebxmlSQ(StoredQueryRequest rq) throws Exception {
		XDSDocument reply = new EbxmlSQ().doV3StoredQuery(new XDS3StoredQueryReader(rq.toElement()),
				"urn:ihe:iti:2007:RegistryStoredQuery", ident);
		// EbxmlSQ returns a DOM Document, so no parse is needed.
		return (Document) reply.get();
	}

	/** The symbolic names of the objects of the response, as "Kind:name", sorted. */
	private Set<String> objects(Document rsp) {
		// The inverse of idMap. An id it lacks stays raw in the set, so an unexpected object shows
		// up by its id in a failure.
		HashMap<String, String> names = new HashMap<String, String>();
		for (String name : idMap.keySet()) {
			names.put(idMap.get(name), name);
		}
		Set<String> s = new TreeSet<String>();
		Element list = (Element) rsp.getElementsByTagNameNS(StoredQueryRequest.RIM, "RegistryObjectList").item(0);
		// Only the direct children of the first RegistryObjectList; text nodes between elements
		// are skipped.
		for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String id = ((Element) n).getAttribute("id");
				// For example, "ExtrinsicObject:Document01". The TreeSet makes the comparison
				// independent of response order.
				s.add(n.getLocalName() + ":" + (names.containsKey(id) ? names.get(id) : id));
			}
		}
		return s;
	}

	private static Set<String> set(String... values) {
		return new TreeSet<String>(java.util.Arrays.asList(values));
	}

	@Test
	void findDocumentsReturnsOnlyThePatientsDocuments() throws Exception {
		Document rsp = registrySQ(new StoredQueryRequest("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d")
				.slot("$XDSDocumentEntryPatientId", PATIENT_4711).slot("$XDSDocumentEntryStatus", APPROVED));
		// Document03 belongs to patient 4712, so it is absent.
		assertEquals(set("ExtrinsicObject:Document01", "ExtrinsicObject:Document02"), objects(rsp));
	}

	@Test
	void findDocumentsReturnsOnlyTheRequestedStatus() throws Exception {
		// A separate auto-commit connection changes the committed row outside the registry code.
		// The update count of 1 confirms that the id from idMap exists.
		try (Connection c = RegistryTestDB.connect();
				PreparedStatement ps = c.prepareStatement("UPDATE extrinsicobject SET status = ? WHERE id = ?")) {
			ps.setString(1, "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
			ps.setString(2, idMap.get("Document02"));
			assertEquals(1, ps.executeUpdate());
		}
		Document rsp = registrySQ(new StoredQueryRequest("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d")
				.slot("$XDSDocumentEntryPatientId", PATIENT_4711).slot("$XDSDocumentEntryStatus", APPROVED));
		assertEquals(set("ExtrinsicObject:Document01"), objects(rsp));
	}

	@Test
	void findDocumentsFiltersByClassCode() throws Exception {
		Document rsp = registrySQ(new StoredQueryRequest("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d")
				.slot("$XDSDocumentEntryPatientId", PATIENT_4711).slot("$XDSDocumentEntryStatus", APPROVED)
				.slot("$XDSDocumentEntryClassCode", "('18842-5^^2.16.840.1.113883.6.1')"));
		// Of patient 4711's documents, only Document02 has class code 18842-5.
		assertEquals(set("ExtrinsicObject:Document02"), objects(rsp));
	}

	@Test
	void getSubmissionSetAndContentsReturnsTheSetItsMembersAndTheirAssociations() throws Exception {
		Document rsp = ebxmlSQ(new StoredQueryRequest("urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83")
				.slot("$XDSSubmissionSetUniqueId", "'1.2.40.0.99.1.4.11'"));
		// The EbxmlSQ path returns the set, both members, the folder and all five associations
		// as01 to as05 of the submission.
		assertEquals(set("RegistryPackage:SubmissionSet01", "ExtrinsicObject:Document01", "ExtrinsicObject:Document02",
				"RegistryPackage:Folder01", "Association:as01", "Association:as02", "Association:as03", "Association:as04",
				"Association:as05"), objects(rsp));
	}

	@Test
	void getAllReturnsEveryObjectOfThePatient() throws Exception {
		Document rsp = registrySQ(new StoredQueryRequest("urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3")
				.slot("$patientId", PATIENT_4711).slot("$XDSDocumentEntryStatus", APPROVED)
				.slot("$XDSSubmissionSetStatus", APPROVED).slot("$XDSFolderStatus", APPROVED));
		assertEquals(set("RegistryPackage:SubmissionSet01", "ExtrinsicObject:Document01", "ExtrinsicObject:Document02",
				"RegistryPackage:Folder01", "Association:as01", "Association:as02", "Association:as03", "Association:as04",
				"Association:as05"), objects(rsp));
	}

	@Test
	void getDocumentsReturnsTheDocumentOfTheUuid() throws Exception {
		Document rsp = registrySQ(new StoredQueryRequest("urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4")
				.slot("$XDSDocumentEntryEntryUUID", "('" + idMap.get("Document03") + "')"));
		assertEquals(set("ExtrinsicObject:Document03"), objects(rsp));
	}

	@Test
	void storeMpqReturnsEveryDocumentOfTheUuids() throws Exception {
		// No patient slot: the two uuids belong to different patients and both documents come
		// back.
		Document rsp = registrySQ(new StoredQueryRequest("urn:uuid:store_mpq")
				.slot("$XDSDocumentEntryEntryUUID", "('" + idMap.get("Document01") + "','" + idMap.get("Document03") + "')"));
		assertEquals(set("ExtrinsicObject:Document01", "ExtrinsicObject:Document03"), objects(rsp));
	}
}
