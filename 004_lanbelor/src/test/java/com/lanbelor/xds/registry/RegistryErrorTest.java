/*
 * Each test sends one faulty request to the registry and expects a Failure with exactly one error
 * code. The register cases rewrite the unique ids of register.xml so they cannot clash with the
 * submission of RegistryDocumentSetTest in the shared database, and afterwards they check that
 * nothing of the request was stored. There is no ordering, so the tests do not depend on one
 * another.
 */
package com.lanbelor.xds.registry;

import static com.lanbelor.xds.registry.RegistryDocumentSetTest.FAILURE;
import static com.lanbelor.xds.registry.RegistryDocumentSetTest.SQ;
import static com.lanbelor.xds.registry.RegistryDocumentSetTest.errorCodes;
import static com.lanbelor.xds.registry.RegistryHost.message;
import static com.lanbelor.xds.registry.RegistryHost.query;
import static com.lanbelor.xds.registry.RegistryHost.rows;
import static com.lanbelor.xds.registry.RegistryHost.soap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * What the registry refuses, answered as a Failure with RegistryErrors (a duplicate unique id:
 * RegistryDocumentSetTest).
 */
class RegistryErrorTest {

	@Test
	void unknownStoredQueryId() throws Exception {
		Element rsp = soap("/XdsRegistry", SQ, query("LeafClass", "urn:uuid:00000000-0000-0000-0000-000000000000"));
		// Even a refused query is answered with an AdhocQueryResponse, not with a SOAP fault.
		assertEquals("AdhocQueryResponse", rsp.getLocalName());
		assertEquals(FAILURE, rsp.getAttribute("status"));
		assertEquals(Arrays.asList("XDSRegistryMetadataError"), errorCodes(rsp));
		assertTrue(codeContext(rsp).contains("Unknown StoredQueryID"), codeContext(rsp));
	}

	@Test
	void missingRequiredQueryParameter() throws Exception {
		// Only the patient slot is sent; the status slot this query requires is left out, and
		// codeContext names it.
		Element rsp = soap("/XdsRegistry", SQ, query("LeafClass", "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d",
				"$XDSDocumentEntryPatientId", RegistryDocumentSetTest.PATIENT));
		assertEquals(FAILURE, rsp.getAttribute("status"));
		assertEquals(Arrays.asList("XDSRegistryMetadataError"), errorCodes(rsp));
		assertTrue(codeContext(rsp).contains("$XDSDocumentEntryStatus"), codeContext(rsp));
	}

	@Test
	void documentOfAnotherPatient() throws Exception {
		// Document02 of another patient than its submission set; unique ids of their own
		String rq = message("register.xml").replace("1.2.40.0.99.1.3.", "1.2.40.0.99.1.9.").replace("1.2.40.0.99.1.4.1", "1.2.40.0.99.1.9.9")
				.replace("registryObject=\"Document02\" value=\"4711^", "registryObject=\"Document02\" value=\"4799^");
		Element rsp = soap("/XdsRegistry", RegistryDocumentSetTest.REGISTER, rq);
		assertEquals(FAILURE, rsp.getAttribute("status"));
		assertEquals(Arrays.asList("XDSPatientIdDoesNotMatch"), errorCodes(rsp));
		// The rewritten set id is absent, so the whole submission was refused, not only
		// Document02.
		assertEquals(Collections.emptyList(), rows("select registryObject from externalidentifier where value = '1.2.40.0.99.1.9.9'"));
	}

	@Test
	void twoDocumentsOfOneUniqueIdWithOtherHashes() throws Exception {
		// Document02 carries Document01's unique id; their hashes differ
		String rq = message("register.xml").replace("1.2.40.0.99.1.3.", "1.2.40.0.99.1.8.").replace("1.2.40.0.99.1.4.1", "1.2.40.0.99.1.8.9")
				.replace("registryObject=\"Document02\" value=\"1.2.40.0.99.1.8.2\"", "registryObject=\"Document02\" value=\"1.2.40.0.99.1.8.1\"");
		Element rsp = soap("/XdsRegistry", RegistryDocumentSetTest.REGISTER, rq);
		assertEquals(FAILURE, rsp.getAttribute("status"));
		// This is the duplicate within one message, a different code from the duplicate of a
		// stored id in RegistryDocumentSetTest.
		assertEquals(Arrays.asList("XDSRegistryDuplicateUniqueIdInMessage"), errorCodes(rsp));
		assertEquals(Collections.emptyList(), rows("select registryObject from externalidentifier where value = '1.2.40.0.99.1.8.9'"));
	}

	private static String codeContext(Element rsp) {
		// Only the first RegistryError is read; without one, item(0) is null and getAttribute
		// throws a NullPointerException.
		return ((Element) rsp.getElementsByTagNameNS("*", "RegistryError").item(0)).getAttribute("codeContext");
	}
}
