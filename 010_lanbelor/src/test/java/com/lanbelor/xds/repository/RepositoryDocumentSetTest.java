package com.lanbelor.xds.repository;

import static com.lanbelor.xds.repository.RepositoryHost.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The jobs of the repository started from XdsRepository.xml, with the registry: provide and
 * register (ITI-41), retrieve (ITI-43), remove (ITI-86), and the save-only document set.
 */
class RepositoryDocumentSetTest {

	static final byte[] BINARY = { 0, 1, 2, (byte) 0xff, (byte) 0xfe, 10, 13, 0, 127 };

	@Test
	void provideRetrieveRemove() throws Exception {
		Element rsp = provide(PROVIDE, "1", "Entlassungsbrief\n", BINARY);
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		System.out.println(rows(true, "select docuid from repuris"));
		Retrieved r = retrieve(REP_UID, "1.2.40.0.99.1.3.1.1", "1.2.40.0.99.1.3.1.2");
		assertEquals(SUCCESS, registryResponse(r.rsp).getAttribute("status"), errorCodes(r.rsp).toString());
		assertArrayEquals("Entlassungsbrief\n".getBytes("UTF-8"), r.docs.get("1.2.40.0.99.1.3.1.1"));
		assertArrayEquals(BINARY, r.docs.get("1.2.40.0.99.1.3.1.2"));
		rsp = remove(REP_UID, "1.2.40.0.99.1.3.1.1", "1.2.40.0.99.1.3.1.2");
		assertEquals(SUCCESS, rsp.getAttribute("status"), errorCodes(rsp).toString());
		assertEquals(Arrays.asList(), rows(true, "select docuid from repuris"));
	}
}
