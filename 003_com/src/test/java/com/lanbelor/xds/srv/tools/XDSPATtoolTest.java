/*
 * Checks XDSPATtool's patient-id gate against the xdspat table that ToolsHost.database() prepares.
 * An id fails the check until it is admitted, admitting the same id twice leaves a single row, and
 * ids without a proper assigning authority are refused with a format message.
 */
package com.lanbelor.xds.srv.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** XDSPATtool on the registry's patient table. */
class XDSPATtoolTest {

	@Test
	void anUnknownPatientFailsTheCheckUntilAdmitted() throws Exception {
		// The database must be in place before the first check reads xdspat.
		ToolsHost.database();
		String pid = "815^^^&1.2.40.0.99.7&ISO";
		Exception e = assertThrows(Exception.class, () -> XDSPATtool.checkXDSPatient(pid));
		assertTrue(e.getMessage().contains("not registered"), e.getMessage());

		XDSPATtool.admitXDSPatient(pid);
		XDSPATtool.checkXDSPatient(pid);
		// An empty id is refused as well, even after another id was admitted.
		assertThrows(Exception.class, () -> XDSPATtool.checkXDSPatient(""));
		XDSPATtool.admitXDSPatient(pid);
		// The like pattern matches only ids that start with 815^^^, so exactly one row proves that
		// the second admit of the same id added nothing.
		assertEquals(List.of(pid), ToolsHost.rows("select xdspatid from xdspat where xdspatid like ?", "815^^^%"));
	}

	@Test
	void anIdWithoutDomainIsRefused() throws Exception {
		Exception e = assertThrows(Exception.class, () -> XDSPATtool.admitXDSPatient("815"));
		assertTrue(e.getMessage().startsWith("Wrong PatientID format"), e.getMessage());
		// This id carries an ampersand inside its id part; it is refused with a message that
		// starts with "1) " rather than the plain one above.
		e = assertThrows(Exception.class, () -> XDSPATtool.admitXDSPatient("1&5^^^&1.2.40&ISO"));
		assertTrue(e.getMessage().startsWith("1) Wrong PatientID format"), e.getMessage());
	}
}
