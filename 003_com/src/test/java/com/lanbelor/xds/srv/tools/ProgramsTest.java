/*
 * Runs the 003 programs the way their examples do and checks their effects: audits arriving at a
 * UDP listener, printed release info, rows and cached bytes in the test database, and runs of
 * GetAllQuery in a separate JVM with their exit codes. The database tests call ToolsHost first,
 * which makes the database and starts the registry once. Helpers capture stdout, read audit codes
 * and read cached bytes.
 */
package com.lanbelor.xds.srv.tools;

import static com.lanbelor.xds.srv.tools.ToolsHost.rows;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.srv.tools.auditlog.RegistryAutidLog2;
import com.lanbelor.xds.srv.tools.auditlog.RepositoryAuditLog2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** Each program of 003 doing its job as its README example runs it. */
class ProgramsTest {

	/**
	 * A referenceIdList slot value. The update test replaces it with itself plus one more
	 * component, and after the rollback it must still be there unchanged.
	 */
	static final String REF_ID = "R100^^^&1.2.40.0.99.1.8&ISO^urn:ihe:iti:xds:2013:order";

	/** What the code writes to stdout while it runs. */
	static String stdout(ThrowingRunnable r) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writing and reading both use UTF-8, so non-ASCII output compares as written.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	static String code(Element audit, String element) {
		// Reads the csd-code of the first element with that tag anywhere in the message;
		// AuditMessagesTest uses it too.
		return ((Element) audit.getElementsByTagName(element).item(0)).getAttribute("csd-code");
	}

	@Test
	void auditProgramsSendTheirAuditsToTheListener() throws Exception {
		try (ToolsHost.AuditListener l = new ToolsHost.AuditListener()) {
			// Each main sends one audit, which the following next() reads, so mains and reads must
			// alternate in this order.
			RegistryAutidLog2.main(new String[0]);
			Element query = l.next();
			assertEquals("ITI-18", code(query, "EventTypeCode"));
			assertEquals("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO", ((Element) query
					.getElementsByTagName("ParticipantObjectIdentification").item(0)).getAttribute("ParticipantObjectID"));

			RepositoryAuditLog2.main(new String[0]);
			Element retrieve = l.next();
			assertEquals("ITI-43", code(retrieve, "EventTypeCode"));
			assertEquals("Spirit Repository ", ((Element) retrieve.getElementsByTagName("AuditSourceIdentification").item(0))
					.getAttribute("AuditSourceID"));
		}
	}

	@Test
	void releaseInfoPrintsTheRelease() throws Exception {
		String out = stdout(() -> lordevia.AppReleaseInfo.main(new String[] { "-t" }));
		assertTrue(out.contains("LordeVia") && out.contains("TS-3.2.0"), out);
	}

	@Test
	void cacheChangerCompressesAndRestoresACachedObject() throws Exception {
		ToolsHost.registry();
		// The cached object is found through the value of its external identifier.
		String uuid = rows("select registryObject from externalidentifier where value = ?", "1.2.40.0.99.1.6.2").get(0);
		byte[] original = cache(uuid);
		String[] args = { "-jdbcdriver", "org.mariadb.jdbc.Driver", "-dburl", ToolsHost.database(), "-u", "xds", "-p", "xds",
				"-uuid", uuid, "-compress", "true" };

		// With -compress true, cmode becomes 1 and the bytes shrink to a deflate stream that
		// inflates back to the original.
		test.CacheChanger.main(args);
		assertEquals("1", rows("select cmode from objex where uuid = ?", uuid).get(0));
		byte[] compressed = cache(uuid);
		assertTrue(compressed.length < original.length);
		assertArrayEquals(original, new InflaterInputStream(new ByteArrayInputStream(compressed)).readAllBytes());

		// The last argument is the compress value. Setting it to false makes the second run
		// restore the original bytes and cmode 0.
		args[args.length - 1] = "false";
		test.CacheChanger.main(args);
		assertEquals("0", rows("select cmode from objex where uuid = ?", uuid).get(0));
		assertArrayEquals(original, cache(uuid));
	}

	static byte[] cache(String uuid) throws Exception {
		try (Connection c = DriverManager.getConnection(ToolsHost.database());
				PreparedStatement ps = c.prepareStatement("select objmessb from objex where uuid = ?")) {
			ps.setString(1, uuid);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getBytes(1);
			}
		}
	}

	@Test
	void updateDocCacheChangesSlotAndCacheThenRollsBack() throws Exception {
		ToolsHost.registry();
		String out = stdout(() -> test.UpdateDocCache.main(new String[] { "-jdbcdriver", "org.mariadb.jdbc.Driver",
				"-dburl", ToolsHost.database(), "-u", "xds", "-p", "xds", "-docUniqueID", "1.2.40.0.99.1.6.1",
				"-oldSlotValue", REF_ID, "-newSlotValue", REF_ID + "^&1.2.40.0.99.1.9&ISO" }));
		// Slot and cache each report exactly one updated row before the run rolls back.
		assertTrue(out.contains("_updateSlot:  getUpdateCount=1"), out);
		assertTrue(out.contains("_updateCache:  getUpdateCount=1"), out);
		assertTrue(out.contains("rollback"), out);
		assertEquals(1, rows("select value from slot where name_ = ? and value = ?",
				"urn:ihe:iti:xds:2013:referenceIdList", REF_ID).size());
	}

	@Test
	void getAllQuerySendsEachPatientsQueryAndStopsAtAFailure(@TempDir File dir) throws Exception {
		String url = ToolsHost.registry();
		Files.writeString(dir.toPath().resolve("patient.txt"), "4711^^^&1.2.40.0.99.1&ISO\n4799^^^&1.2.40.0.99.1&ISO\n");
		// GetAllQuery runs in its own JVM with dir as its working directory, where patient.txt
		// lies. run[0] is its output and run[1] its exit code.
		String[] run = ToolsHost.java(dir, "test.GetAllQuery", "-url", url, "-time", "0");
		assertEquals("0", run[1], run[0]);
		assertTrue(run[0].contains("query patient done:4711^^^&1.2.40.0.99.1&ISO")
				&& run[0].contains("query patient done:4799^^^&1.2.40.0.99.1&ISO"), run[0]);

		// A service path that does not exist makes the first query fail: the exit code is 1 and no
		// patient is reported done.
		run = ToolsHost.java(dir, "test.GetAllQuery", "-url", url.replace("/XdsRegistry", "/NoSuchService"), "-time", "0");
		assertEquals("1", run[1], run[0]);
		assertTrue(!run[0].contains("query patient done"), run[0]);
	}
}
