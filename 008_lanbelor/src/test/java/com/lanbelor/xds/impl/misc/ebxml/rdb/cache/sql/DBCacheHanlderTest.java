/*
 * Checks the database object cache that CacheConnection hands out for a registry modify
 * connection, reading the table objex directly beside the handler. A document is stored through
 * the handler and its raw row is read back. The row is then deflated in place and set to cmode 1,
 * and the handler must still read it. The batch fetch takes an id-to-status map and removes the
 * ids it found. Delete comes last, so the final fetch must return null.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.impl.misc.ebxml.BindingUtility;
import com.lanbelor.xds.impl.misc.ebxml.MarshalUnmarshalUtil;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheConnection;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.test.RegistryTestDB;
import com.lanbelor.xds.utils.base.IdentC;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;

/**
 * The object cache in table objex as the 003 tools CacheChanger and UpdateDocCache see it: rows
 * written uncompressed (cmode 0), and rows such a tool deflated (cmode 1) still read back.
 */
class DBCacheHanlderTest {

	static final String ID = "urn:uuid:8a6d0e3c-1f5b-4c1e-9d2a-000000000001";

	private IdentC ident;

	@BeforeEach
	void setUp() throws Throwable {
		// Recreated before every test, so no row from an earlier test survives; RegistryTestDB
		// skips the test when XDS_TEST_JDBC_URL is not set.
		RegistryTestDB.recreateDatabase();
		ident = RegistryTestDB.newIdentC();
	}

	@AfterEach
	void tearDown() throws Exception {
		// ident stays null when setUp was skipped or failed before newIdentC; rollbackAndClose
		// drops whatever the test left uncommitted.
		if (ident != null) {
			ident.getDb().rollbackAndClose(ident.getStl());
		}
	}

	@Test
	void storeDeflatedFetchDelete() throws Exception {
		Connection conn = ident.getRegistryModifyDBConnection();
		CacheHanlder<?> cache = CacheConnection.getCacheHandler(conn, ident);
		// The handler is chosen from the connection; this pins the test to the database
		// implementation.
		assertTrue(cache instanceof DBCacheHanlder);

		ExtrinsicObject doc = BindingUtility.getInstance().rimFac.createExtrinsicObject();
		doc.setId(ID);
		doc.setMimeType("text/plain");
		doc.setStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Submitted");
		cache.storeExtrinsicObject(doc);
		assertEquals("urn:oasis:names:tc:ebxml-regrep:StatusType:Submitted", doc.getStatus(), "caller's status kept");

		byte[] plain;
		// Read through plain JDBC on the same connection, so the assertions see the stored bytes
		// and cmode, not the handler's view of them.
		try (PreparedStatement ps = conn.prepareStatement("select objmessb, cmode from objex where uuid = ?")) {
			ps.setString(1, ID);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			plain = rs.getBytes(1);
			assertEquals(0, rs.getInt(2));
		}
		ExtrinsicObject cached = (ExtrinsicObject) new MarshalUnmarshalUtil().unmarshall(plain);
		// The cached copy carries Approved although the caller's object said Submitted, so the
		// handler stores a copy with its own status.
		assertEquals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", cached.getStatus());

		// deflated as CacheChanger -compress true does
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the DeflaterOutputStream finishes the deflate stream; reading out before the
		// close would give incomplete data.
		try (DeflaterOutputStream zip = new DeflaterOutputStream(out)) {
			zip.write(plain);
		}
		try (PreparedStatement ps = conn.prepareStatement("update objex set objmessb = ?, cmode = 1 where uuid = ?")) {
			ps.setBytes(1, out.toByteArray());
			ps.setString(2, ID);
			assertEquals(1, ps.executeUpdate());
		}
		// Only a successful inflate of the cmode 1 row can give back the mime type.
		assertEquals("text/plain", cache.fetchExtrinsicObject(ID).getMimeType());

		LinkedHashMap<String, String> ids = new LinkedHashMap<String, String>();
		ids.put(ID, "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
		ids.put("urn:uuid:8a6d0e3c-1f5b-4c1e-9d2a-000000000002", "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		// Each hit comes back as XML bytes and its id leaves the map; the unstored id stays.
		Vector<Object> v = cache.fetchAllExtrinsicObject(ids, false);
		assertEquals(1, v.size());
		assertEquals(1, ids.size(), "only the miss is left");
		String xml = new String((byte[]) v.get(0), "UTF-8");
		// The returned XML carries the status from the map, not the stored Approved.
		assertTrue(xml.contains("status=\"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated\""), xml);

		cache.deleteExtrinsicObjectFromStore(ID);
		assertNull(cache.fetchExtrinsicObject(ID));
	}
}
