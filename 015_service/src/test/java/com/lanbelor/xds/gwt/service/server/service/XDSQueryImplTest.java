/*
 * Runs the XDS viewer's queries and edits through XDSQueryImpl against the registry that
 * ConsoleServices starts, after one provide-and-register of submission 15 for the console's
 * patient. The ordered tests share that registry's state. The first finds the submission's two
 * documents, the second updates the document whose unique id ends in .1 and deletes the new
 * version, and the third resends an edited request. The unordered test checks an unknown patient
 * and an unreachable registry.
 */
package com.lanbelor.xds.gwt.service.server.service;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.xds.gwt.service.client.service.RespChild;
import com.lanbelor.xds.gwt.service.client.service.RespData;
import com.lanbelor.xds.gwt.service.server.Console;
import com.lanbelor.xds.repository.ConsoleServices;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The XDS viewer's queries (XDSQueryImpl) against the running registry, for a patient provided through the repository. */
@TestMethodOrder(OrderAnnotation.class)
class XDSQueryImplTest {
	static String reg;
	final XDSQueryImpl q = new XDSQueryImpl();

	@BeforeAll
	static void provide() throws Exception {
		reg = ConsoleServices.registryUrl();
		// One submission gives two documents (unique ids ending .1 and .2) and one submission set,
		// and the counts below rely on this. The answer must be the success status followed by an
		// empty error list.
		assertEquals(ConsoleServices.SUCCESS + "[]", ConsoleServices.provide("15", Console.PATIENT_DOMAIN, "Arztbrief\n"));
	}

	@Test
	@Order(1)
	void patientDocumentsSubmissionSetsAndTheirContents() throws Exception {
		RespData pat = q.getPatients(false, "", "", false, true, true, reg, Console.PATIENT);
		assertFalse(pat.isError, pat.errTxt);
		assertEquals(1, pat.childs.length, pat.result);
		assertEquals(Console.PATIENT, pat.childs[0].id);

		RespData docs = q.getDocumentsForPatient(false, "", "", false, true, true, reg, Console.PATIENT);
		assertFalse(docs.isError, docs.errTxt);
		assertEquals(2, docs.childs.length, docs.result);
		RespChild doc = docs.childs[0];
		assertEquals(ConsoleServices.REP_UID, doc.repuid);
		assertTrue(doc.docUniqueID.startsWith("1.2.40.0.99.1.3.15."), doc.docUniqueID);

		RespData subs = q.getSubmissionSetsForPatient(false, "", "", false, true, true, reg, Console.PATIENT);
		assertEquals(1, subs.childs.length, subs.result);
		RespData content = q.getDocumentForSubmissionSet(false, "", "", false, true, true, reg, subs.childs[0].id,
				subs.childs[0].home);
		assertFalse(content.isError, content.errTxt);
		assertEquals(2, content.childs.length, content.result);

		RespData folders = q.getFoldersForPatient(false, "", "", false, true, true, reg, Console.PATIENT);
		assertFalse(folders.isError, folders.errTxt);
		assertEquals(0, folders.childs.length);
	}

	@Test
	@Order(2)
	void updateMakesANewVersionInTheHistoryThenDeleteRemovesIt() throws Exception {
		RespData docs = q.getDocumentsForPatient(false, "", "", false, true, true, reg, Console.PATIENT);
		// get() throws if no document with a unique id ending in .1 is registered.
		RespChild doc = Arrays.stream(docs.childs).filter(c -> c.docUniqueID.endsWith(".1")).findFirst().get();
		assertEquals("Success update:", q.updateDoc("", "", false, true, true, reg, doc));

		RespData hist = q.getHistoryForDocument(false, "", "", false, true, true, reg, doc.id, doc.home, doc.lid);
		assertFalse(hist.isError, hist.errTxt);
		assertEquals(1, hist.childs.length, hist.result);
		// The update adds one entry to the document's history, with an id different from the
		// original's.
		assertNotEquals(doc.id, hist.childs[0].id);

		// the password of the settings is compared by the server
		assertEquals("Wrong password", q.setNewStatus(false, "", "", false, true, true, reg, hist.childs[0], "r"));
		assertEquals("Wrong password", q.deleteItem(false, "", "", false, true, true, reg, hist.childs[0], "r"));
		// With "r" both the status change and the delete are refused; with "rr" the new version is
		// deleted.
		assertTrue(q.deleteItem(false, "", "", false, true, true, reg, hist.childs[0], "rr").startsWith("Success deleted Objects:"));
	}

	@Test
	@Order(3)
	void anEditedRequestIsSentAsItIs() throws Exception {
		RespData docs = q.getDocumentsForPatient(false, "", "", false, true, true, reg, Console.PATIENT);
		// the request asked for the full objects; edited to ask for references only
		String edited = docs.request.replace("returnType=\"LeafClass\"", "returnType=\"ObjectRef\"");
		assertNotEquals(docs.request, edited);
		RespData rsp = q.resendRequest(false, "", "", false, true, true, reg, edited);
		assertFalse(rsp.isError, rsp.errTxt);
		// The edited return type must come back as object references, with no full ExtrinsicObject
		// entries.
		assertTrue(rsp.result.contains("ObjectRef") && !rsp.result.contains("ExtrinsicObject"), rsp.result);
	}

	@Test
	void unknownPatientHasNoEntriesAndAnUnreachableRegistryIsAnError() throws Exception {
		RespData pat = q.getPatients(false, "", "", false, true, true, reg, "0815^^^&" + Console.PATIENT_DOMAIN + "&ISO");
		assertFalse(pat.isError, pat.errTxt);
		assertEquals(0, pat.childs.length);

		// Nothing answers on port 1, so the call returns an error answer with error text rather
		// than throwing.
		pat = q.getPatients(false, "", "", false, true, true, "http://127.0.0.1:1/XdsRegistry", Console.PATIENT);
		assertTrue(pat.isError);
		assertNotNull(pat.errTxt);
	}
}
