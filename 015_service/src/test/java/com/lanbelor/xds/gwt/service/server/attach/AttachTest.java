package com.lanbelor.xds.gwt.service.server.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.xds.gwt.service.server.Console;
import com.lanbelor.xds.repository.ConsoleServices;

import org.junit.jupiter.api.Test;

/** The document view of the XDS viewer: Attach retrieves the document from the repository of its unique id. */
class AttachTest {
	@Test
	void storedDocumentIsShownAnUnknownOneGivesAnEmptyPage() throws Exception {
		assertEquals(ConsoleServices.SUCCESS + "[]", ConsoleServices.provide("17", "1.2.40.0.99.17", "Arztbrief vom Mai\n"));
		String q = "Attach?showxsl=true&mime=text/plain&formatCode=&iswsdl=true&repuid=" + ConsoleServices.REP_UID
				+ "&isxua=false&uri=undefined&homeid=&docuid=";
		assertEquals("Arztbrief vom Mai\n", Console.get(q + "1.2.40.0.99.1.3.17.1"));
		// the repository answers without a document: Attach sends nothing
		assertEquals("", Console.get(q + "1.2.40.0.99.1.3.17.9"));
	}
}
