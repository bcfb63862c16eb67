/*
 * Runs the registry's ebXML store against a database recreated before every test. Each test first
 * calls register, which stores register-docset.xml, rewrites its symbolic ids in the request and
 * commits. The test then checks rows with plain SQL counts over a separate connection, reads the
 * objects back through XPidUtil, runs the duplicate-id pre-check, or removes objects with a
 * RemoveObjectsRequest. Fields request and idMap are only filled by register, so it must run
 * before either is read.
 */
package com.lanbelor.xds.impl.misc.ebxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.impl.misc.ebxml.rdb.CheckDoubleIds;
import com.lanbelor.xds.impl.misc.ebxml.request.EbxmlRequest;
import com.lanbelor.xds.impl.misc.sq.ebxml.IDMapHandl;
import com.lanbelor.xds.impl.misc.sq.ebxml.SqlRows;
import com.lanbelor.xds.impl.misc.xpid.XPidUtil;
import com.lanbelor.xds.test.RegistryTestDB;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.excpetion.XDSException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.oasis.ebxml.registry.bindings.rim.Classification;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;
import org.w3c.dom.Element;

/**
 * The registry's ebXML store on MariaDB, driven as the 004 handlers drive it: a Register Document
 * Set-b submission through EbxmlRequest.onMessage, read back as bound objects; the id pre-check of
 * CheckEbxmlDs2DbExists; a Delete Document Set. Skipped without XDS_TEST_JDBC_URL.
 */
class EbxmlStoreTest {

	/**
	 * The rim 3.0 namespace, bound to the rim prefix in the requests that remove builds.
	 */
	static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	/**
	 * Holds the database work and the log for one test; a new one is built in setUp.
	 */
	private IdentC ident;
	/**
	 * The register request after replaceIDs, so it carries the stored ids instead of the symbolic
	 * ones.
	 */
	private Element request;
	/**
	 * Maps each symbolic id of the resource, such as SubmissionSet01 or Document01, to the id it
	 * was stored under.
	 */
	private HashMap<String, String> idMap;

	@BeforeEach
	void setUp() throws Throwable {
		// A fresh schema per test means counts over whole tables, such as the two extrinsicobject
		// rows, see only this test's submission.
		RegistryTestDB.recreateDatabase();
		ident = RegistryTestDB.newIdentC();
	}

	@AfterEach
	void tearDown() throws Exception {
		if (ident != null) {
			// Rolls back and closes the database work still held by ident, including when a test
			// fails before it commits.
			ident.getDb().rollbackAndClose(ident.getStl());
		}
	}

	/** As 004 RegisterDocumentSet: onMessage, then the new ids written into the request. */
	private void register() throws Exception {
		// Reuses the namespace-aware loader of MarshalUnmarshalUtilTest, which finds the resource
		// in this package's directory.
		request = MarshalUnmarshalUtilTest.parse("register-docset.xml").getDocumentElement();
		IDMapHandl idmapHandl = new IDMapHandl();
		new EbxmlRequest().onMessage(request, idmapHandl, ident, null, false, "urn:ihe:iti:2007:RegisterDocumentSet-b", null,
				new SqlRows());
		idMap = idmapHandl.idMap;
		// Writes the new ids into the request, so that getIds later returns ids that are already
		// stored.
		new UIDTool().replaceIDs(request, idMap, ident.getStl());
		// Committing makes the rows visible to the separate connection that count opens.
		ident.commitAndClose();
	}

	/**
	 * Opens its own connection for each call and returns the first column of the first row; a
	 * count(*) query always yields that row.
	 */
	private static int count(String sql) throws Exception {
		try (Connection c = RegistryTestDB.connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void registerAndReadBack() throws Exception {
		register();
		String ss = idMap.get("SubmissionSet01");
		// The resource has 26 symbolic ids, and each must have been mapped.
		assertEquals(26, idMap.size(), "every symbolic id got a new one: " + idMap);
		assertTrue(ss.startsWith("urn:uuid:"));
		assertEquals(1, count("select count(*) from registrypackage where id = '" + ss + "' and lid = id and versionName = '1'"
				+ " and status = 'urn:oasis:names:tc:ebxml-regrep:StatusType:Approved'"));
		assertEquals(2, count("select count(*) from association where sourceObject = '" + ss + "'"));
		assertEquals(2, count("select count(*) from objex where cmode = 0"));
		assertEquals(1, count("select count(*) from classification where classifiedObject = '" + ss
				+ "' and classificationNode = 'urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd'"));

		// read back as the XPID link does (XPidUtil): bound objects from SQLPersistenceManagerImpl
		XPidUtil xpid = new XPidUtil(ident.getRegistrySelectDBConnection(), ident);
		ExtrinsicObject doc1 = xpid.getDocs(idMap.get("Document01"));
		assertEquals("text/xml", doc1.getMimeType());
		assertEquals(doc1.getId(), doc1.getLid());
		assertEquals("1", doc1.getVersionInfo().getVersionName());
		assertEquals(6, doc1.getSlot().size());
		assertEquals("4711^^^&1.2.40.0.99.1&ISO", new XdsUtil().getSlotValue(doc1.getSlot(), "sourcePatientId"));
		assertEquals(6, doc1.getClassification().size());
		assertEquals("1.2.40.0.99.1.3.1", new XdsUtil().getUniqueID(doc1));
		assertEquals("Entlassungsbrief", doc1.getName().getLocalizedString().get(0).getValue());
		Classification classCode = new XdsUtil().getClassification(doc1.getClassification(),
				"urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a");
		assertEquals("11490-0", classCode.getNodeRepresentation());
		assertEquals("Discharge summary", classCode.getName().getLocalizedString().get(0).getValue());
		// The submission set is found from the document, and it must be the one registered with
		// it.
		assertEquals(ss, xpid.fetchSubmissionID(doc1));
		RegistryPackage set = xpid.getSubset(ss);
		assertEquals(2, set.getClassification().size());
		assertEquals("1.2.40.0.99.1.4.1", new XdsUtil().getSubmissionSetUniqueID(set));
	}

	@Test
	void storedIdsRefusedByPreCheck() throws Exception {
		register();
		List<String> ids = new UIDTool().getIds(request, ident.getStl());
		// The same 26 ids as in idMap, now in their stored form.
		assertEquals(26, ids.size());
		Connection conn = ident.getRegistrySelectDBConnection();
		// All of these ids are already in the registry, so the pre-check refuses them with the
		// duplicate error code.
		XDSException e = assertThrows(XDSException.class, () -> new CheckDoubleIds().checkEbxmlIds(conn, ids, ident.getStl()));
		assertEquals("XDSDuplicateUniqueIdInRegistry", e.getErrorCode());
		// An id that was never stored passes; if the check threw here, the test would fail.
		new CheckDoubleIds().checkEbxmlIds(conn, Arrays.asList("urn:uuid:00000000-0000-0000-0000-000000000099"), ident.getStl());
	}

	@Test
	void deleteDocumentAndItsAssociation() throws Exception {
		register();
		String doc1 = idMap.get("Document01");
		String as1 = idMap.get("as01");

		// the association of the document is left out: refused, nothing deleted
		XDSException e = assertThrows(XDSException.class, () -> remove(doc1));
		// Removing a document while an association still points to it is refused.
		assertEquals("ReferencesExistException", e.getErrorCode());
		// The refused request is rolled back, and both documents are still counted afterwards.
		ident.getDb().rollbackAndClose(ident.getStl());
		assertEquals(2, count("select count(*) from extrinsicobject"));

		// as 004 DeleteDocumentSet
		remove(doc1, as1);
		// The commit is needed before count, which reads over its own connection.
		ident.commitAndClose();
		assertEquals(0, count("select count(*) from extrinsicobject where id = '" + doc1 + "'"));
		assertEquals(0, count("select count(*) from association where id = '" + as1 + "'"));
		// Slots are removed both for the document and for its classification cl01.
		assertEquals(0, count("select count(*) from slot where parent = '" + doc1 + "' or parent = '" + idMap.get("cl01") + "'"));
		assertEquals(0, count("select count(*) from classification where classifiedObject = '" + doc1 + "'"));
		assertEquals(0, count("select count(*) from externalidentifier where registryObject = '" + doc1 + "'"));
		assertEquals(0, count("select count(*) from name_ where parent = '" + doc1 + "'"));
		assertEquals(0, count("select count(*) from objex where uuid = '" + doc1 + "'"));
		assertEquals(0, count("select count(*) from objassoc where uuid = '" + as1 + "'"));
		// the rest of the submission stays
		assertEquals(1, count("select count(*) from extrinsicobject where id = '" + idMap.get("Document02") + "'"));
		// Of the two associations from the submission set, only one objassoc row remains after
		// as01 is removed.
		assertEquals(1, count("select count(*) from objassoc"));
		assertEquals(6, count("select count(*) from classification where classifiedObject = '" + idMap.get("Document02") + "'"));
	}

	/**
	 * Builds one ObjectRef per id and sends the request as a DeleteDocumentSet, just as the
	 * registration was sent through onMessage.
	 */
	private void remove(String... ids) throws Exception {
		StringBuilder sb = new StringBuilder("<lcm:RemoveObjectsRequest xmlns:lcm='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0'"
				+ " xmlns:rim='" + RIM + "'><rim:ObjectRefList>");
		for (String id : ids) {
			sb.append("<rim:ObjectRef id='").append(id).append("'/>");
		}
		sb.append("</rim:ObjectRefList></lcm:RemoveObjectsRequest>");
		new EbxmlRequest().onMessage(parse(sb.toString()), new IDMapHandl(), ident, null, false,
				"urn:ihe:iti:2010:DeleteDocumentSet", null, new SqlRows());
	}

	/**
	 * Namespace awareness lets the lcm and rim prefixes resolve to their namespaces in the built
	 * element.
	 */
	private static Element parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}
}
