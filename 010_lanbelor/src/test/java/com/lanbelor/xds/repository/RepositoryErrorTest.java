/*
 * Checks the repository's failure answers through RepositoryHost: a retrieve of a document never
 * stored, a retrieve and a remove addressed to another repository's unique id, and a provide the
 * registry refuses. After the refused provide, the repository must hold none of that submission's
 * content.
 */
package com.lanbelor.xds.repository;

import static com.lanbelor.xds.repository.RepositoryHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The error paths the repository's handlers check: an unknown document, another repository's
 * unique id, and a registration the registry refuses (the stored documents are removed again).
 */
class RepositoryErrorTest {

	static final byte[] BINARY = { 1, 2, 3 };

	@Test
	void retrieveOfAnUnknownDocumentFails() throws Exception {
		// No submission uses number 404, so this document was never stored.
		Element rsp = retrieve(REP_UID, "1.2.40.0.99.1.3.404.1").rsp;
		assertEquals(FAILURE, registryResponse(rsp).getAttribute("status"));
		assertTrue(errorCodes(rsp).get(0).startsWith("XDSRepositoryError"), errorCodes(rsp).toString());
		assertTrue(errorCodes(rsp).get(0).contains("Can't find Document"), errorCodes(rsp).toString());
	}

	@Test
	void anotherRepositorysUniqueIdIsRefused() throws Exception {
		Element rsp = retrieve("1.2.3.4", "1.2.40.0.99.1.3.404.1").rsp;
		assertEquals(FAILURE, registryResponse(rsp).getAttribute("status"));
		assertTrue(errorCodes(rsp).get(0).contains("Wrong RepositoryUniqueId"), errorCodes(rsp).toString());

		// Remove answers with a bare RegistryResponse, so status is read from the root, and it
		// uses a different error code than retrieve.
		rsp = remove("1.2.3.4", "1.2.40.0.99.1.3.404.1");
		assertEquals(FAILURE, rsp.getAttribute("status"));
		assertTrue(errorCodes(rsp).get(0).startsWith("XDSUnknownRepositoryId"), errorCodes(rsp).toString());
	}

	@Test
	void registryFailureRollsTheStoredDocumentsBack() throws Exception {
		// Submission 5 registers first, so its submission set id already exists when submission 4
		// reuses it.
		Element rsp = provide(PROVIDE, "5", "Befund", BINARY);
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		// Counts the content rows before the refused provide; the count must be unchanged
		// afterwards.
		int ddata = rows(true, "select did from ddata").size();
		// new documents, but the submission set's unique id is registered already
		rsp = provide(PROVIDE, "4", "Befund", BINARY, "1.2.40.0.99.1.4.4", "1.2.40.0.99.1.4.5");
		assertEquals(FAILURE, rsp.getAttribute("status"));
		assertTrue(errorCodes(rsp).toString().contains("XDSDuplicateUniqueIdInRegistry"), errorCodes(rsp).toString());
		// No repuris rows of submission 4's documents remain.
		assertEquals(Arrays.asList(), rows(true, "select docuid from repuris where docuid like '1.2.40.0.99.1.3.4.%'"));
		assertEquals(ddata, rows(true, "select did from ddata").size());
	}
}
