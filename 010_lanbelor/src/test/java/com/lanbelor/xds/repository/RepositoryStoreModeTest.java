package com.lanbelor.xds.repository;

import static com.lanbelor.xds.repository.RepositoryHost.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Element;

/**
 * The store modes (setting documentStoreMode) other than the database: each stores the two
 * documents of a provide-and-register where its mode says, gives them back on retrieve and
 * removes them (A1 has no remove); file (1) on disk, Sun StorageTek 5800 (3) in the archive
 * stand-in's folder, HCAP (5), HTTP (7) and A1 (13) in the HTTP store stand-in; integrated source
 * (9) reads a document that its source keeps.
 */
class RepositoryStoreModeTest {

	static final String TEXT = "Befund\n";
	/**
	 * Starts with the PNG signature bytes and contains zeros, so it must come back byte for byte.
	 */
	static final byte[] BINARY = { (byte) 0x89, 'P', 'N', 'G', 0, 0, 1, 2, 3 };

	/**
	 * Settings are shared by all tests, and mode 3 changes the node, so both are put back.
	 */
	@AfterEach
	void databaseMode() throws Exception {
		setting("documentStoreMode", "11");
		setting("SunStorageTekNode", System.getProperty("xds.repository.storeNode"));
	}

	@ParameterizedTest
	@ValueSource(ints = { 1, 3, 5, 7, 13 })
	void storeRetrieveRemove(int mode) throws Exception {
		// Submission number 2 plus the mode (21, 23, 25, 27, 213) keeps each mode's unique ids
		// apart.
		String n = "2" + mode, doc1 = "1.2.40.0.99.1.3." + n + ".1", doc2 = "1.2.40.0.99.1.3." + n + ".2";
		setting("documentStoreMode", String.valueOf(mode));
		if (mode == 3) {
			setting("SunStorageTekNode", "127.0.0.1");
		}
		Element rsp = provide(PROVIDE, n, TEXT, BINARY);
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		// The storefrm value each mode records, expected for both documents.
		String where = mode == 1 ? "FILE" : mode == 3 ? "SUN StorageTek 5800" : mode == 5 ? "HCAP" : mode == 7 ? "HTTP" : "A1";
		assertEquals(Arrays.asList(where, where), rows(true, "select storefrm from repuris where docuid in (?,?)", doc1, doc2));
		// In each of these modes the text document is stored gzipped.
		assertArrayEquals(TEXT.getBytes("UTF-8"), gunzip(stored(mode, doc1)));

		Retrieved r = retrieve(REP_UID, doc1, doc2);
		assertEquals(SUCCESS, registryResponse(r.rsp).getAttribute("status"), errorCodes(r.rsp).toString());
		assertArrayEquals(TEXT.getBytes("UTF-8"), r.docs.get(doc1));
		assertArrayEquals(BINARY, r.docs.get(doc2));

		// A1 has no remove, so its rows are left in place.
		if (mode != 13) {
			rsp = remove(REP_UID, doc1, doc2);
			assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
			assertEquals(Arrays.asList(), rows(true, "select docuid from repuris where docuid in (?,?)", doc1, doc2));
		}
	}

	@Test
	void integratedSourceReadsFromItsSource() throws Exception {
		String doc = "1.2.40.0.99.1.3.29.1";
		// The document goes into the HTTP store under docuid and repuid query parameters and is
		// never provided to the repository, so a successful retrieve shows that mode 9 reads from
		// there.
		put(System.getProperty("xds.repository.storeNode") + "?docuid=" + doc + "&repuid=" + REP_UID, "text/plain", TEXT.getBytes("UTF-8"));
		setting("documentStoreMode", "9");
		Retrieved r = retrieve(REP_UID, doc);
		assertEquals(SUCCESS, registryResponse(r.rsp).getAttribute("status"), errorCodes(r.rsp).toString());
		assertArrayEquals(TEXT.getBytes("UTF-8"), r.docs.get(doc));
	}

	/** The stored bytes of a document, where its store mode keeps them. */
	private static byte[] stored(int mode, String doc) throws Exception {
		// docpath is the document's location, and storekey is, for the HTTP modes, the base URL it
		// is stored under.
		String path = rows(true, "select docpath from repuris where docuid = ?", doc).get(0);
		String key = rows(true, "select storekey from repuris where docuid = ?", doc).get(0);
		switch (mode) {
		case 1:
			try (InputStream in = new FileInputStream(path)) {
				return in.readAllBytes();
			}
		case 3:
			return java.nio.file.Files.readAllBytes(dir.resolve("honeycomb/127.0.0.1_8090").resolve(path));
		case 7:
			// Mode 7 is read with the repository id as a query parameter, as in the
			// integrated-source put.
			return get(key + "/" + path + "?repuid=" + REP_UID);
		default:
			// Modes 5 and 13 join key and path with a slash, adding one only when the path does
			// not start with it.
			return get(key + (path.startsWith("/") ? "" : "/") + path);
		}
	}

	private static byte[] gunzip(byte[] b) throws Exception {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
			return in.readAllBytes();
		}
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void put(String url, String type, byte[] b) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput allows a request body; getResponseCode sends the request, and 201 confirms
		// the store created the document.
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(b);
		assertEquals(201, c.getResponseCode());
	}
}
