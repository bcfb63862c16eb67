/*
 * Sends ADT messages over MLLP and HL7 v3 messages over SOAP to the registry that RegistryHost
 * starts, checks the acknowledgement code, then reads xdspat directly with rows to see which ids
 * are stored. Each test uses ids of its own (4712 to 4715, 4720 and 4721), so rows left in the
 * shared database by other tests do not match its patterns. MSH and XDS are reused by
 * RegistryDocumentSetTest for its own ADT message.
 */
package com.lanbelor.xds.registry;

import static com.lanbelor.xds.registry.RegistryHost.message;
import static com.lanbelor.xds.registry.RegistryHost.mllp;
import static com.lanbelor.xds.registry.RegistryHost.rows;
import static com.lanbelor.xds.registry.RegistryHost.soap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The patient identity feed of the registry: HL7 v2 ADT over MLLP (ITI-8) and HL7 v3 SOAP (ITI-44),
 * each a new patient and a merge, stored in xdspat.
 */
class PatientFeedTest {

	/**
	 * Header fields up to MSH-9; each message appends its type, control id, processing id and
	 * version, and the control id comes back in MSA-2 of the acknowledgement.
	 */
	static final String MSH = "MSH|^~\\&|HIS|HOSP|XDSREG|REG|20240301120000||";
	/**
	 * The registry's assigning authority; only PID-3 ids with this suffix end up in xdspat.
	 */
	static final String XDS = "^^^&1.2.40.0.99.1&ISO";

	@Test
	void v2AdmitStoresThePatientAndMergeMovesIt() throws Exception {
		String ack = mllp(MSH + "ADT^A01^ADT_A01|A01-4712|P|2.5\rEVN|A01|20240301120000\r"
				+ "PID|||L4712^^^&1.2.40.0.99.7&ISO~4712" + XDS + "||Muster^Max\rPV1||I\r");
		assertTrue(ack.contains("\rMSA|AA|A01-4712"), ack);
		assertEquals(Arrays.asList("4712" + XDS), rows("select xdspatid from xdspat where xdspatid like '4712%'"));

		// 4712 is merged into 4714: the surviving id (PID-3) is stored, the merged one (MRG-1) removed
		ack = mllp(MSH + "ADT^A40^ADT_A39|A40-4712|P|2.5\rEVN|A40|20240301121000\r"
				+ "PID|||4714" + XDS + "||Muster^Max\rMRG|4712" + XDS + "\r");
		assertTrue(ack.contains("\rMSA|AA|A40-4712"), ack);
		// '471_^%' matches both 4712^ and 4714^, so a single 4714 row proves that the merged id
		// was removed and the surviving one added.
		assertEquals(Arrays.asList("4714" + XDS), rows("select xdspatid from xdspat where xdspatid like '471_^%'"));
	}

	@Test
	void v2PatientOutsideTheDomainIsRefused() throws Exception {
		String ack = mllp(MSH + "ADT^A04^ADT_A01|A04-4715|P|2.5\rEVN|A04|20240301120000\r"
				+ "PID|||4715^^^&1.2.40.0.99.7&ISO||Muster^Max\r");
		// With no PID-3 id in the domain, the answer is AE, with the domain named in the error
		// text, and no row is written.
		assertTrue(ack.contains("\rMSA|AE|A04-4715|") && ack.contains("No PID with domain [1.2.40.0.99.1]"), ack);
		assertEquals(Collections.emptyList(), rows("select xdspatid from xdspat where xdspatid like '4715%'"));
	}

	@Test
	void v3AddStoresThePatientAndDuplicatesResolvedMergesIt() throws Exception {
		Element ack = soap("/XdsRegistry", "urn:hl7-org:v3:PRPA_IN201301UV02", message("pat-add-v3.xml"));
		assertEquals("MCCI_IN000002UV01", ack.getLocalName());
		assertEquals("AA", ((Element) ack.getElementsByTagNameNS("urn:hl7-org:v3", "acknowledgement").item(0)).getAttribute("typeCode"));
		// '472_^%' covers both the added 4720 and 4721, so the same query after the merge proves
		// that 4721 replaced 4720.
		assertEquals(Arrays.asList("4720" + XDS), rows("select xdspatid from xdspat where xdspatid like '472_^%'"));

		ack = soap("/XdsRegistry", "urn:hl7-org:v3:PRPA_IN201304UV02", message("pat-merge-v3.xml"));
		assertEquals("AA", ((Element) ack.getElementsByTagNameNS("urn:hl7-org:v3", "acknowledgement").item(0)).getAttribute("typeCode"));
		assertEquals(Arrays.asList("4721" + XDS), rows("select xdspatid from xdspat where xdspatid like '472_^%'"));
	}
}
