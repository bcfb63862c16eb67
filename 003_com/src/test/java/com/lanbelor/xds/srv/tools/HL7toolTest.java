/*
 * Checks how a patient merge started through XdsPatientDBHandle reaches the listeners added to
 * HL7tool. Each listener gets its own start, the merge and a stop. A listener that throws has its
 * transaction ended as failed, and listeners after it are not called. Each test removes its
 * listeners in a finally block, since they are added through static calls.
 */
package com.lanbelor.xds.srv.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melvitro.hl7.applications.xds.XdsPatientDBHandle;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** HL7tool hands a merge from the merge-listener registry to each of its listeners in turn. */
class HL7toolTest {

	/** Records what it is told; fails the merge when told to. */
	static final class Listener implements HL7toollistener {
		/**
		 * Each callback appends one line here, in call order, and the tests compare the whole
		 * list.
		 */
		final List<String> calls = new ArrayList<String>();
		final boolean fail;

		Listener(boolean fail) {
			this.fail = fail;
		}

		public Object startHLv2Transaction(String domain) {
			calls.add("start " + domain);
			// The returned object comes back as userarg to stop or failed, which is why those
			// lines show "tx".
			return "tx";
		}

		public void stopHLv2Transaaction(Object userarg) {
			calls.add("stop " + userarg);
		}

		public void stopFailedHLv2Transaaction(Object userarg, Exception e) {
			calls.add("failed " + userarg + " " + e.getMessage());
		}

		public void HL7CreatePatientEvent(Object u, String xadPatID, String sourcePatientID) {
			calls.add("create " + xadPatID);
		}

		public void HL7MergePatientEvent(Object u, String newFullPatID, String oldFullPatID) throws Exception {
			calls.add("merge " + newFullPatID + " " + oldFullPatID);
			if (fail) {
				throw new Exception("store down");
			}
		}

		public void HL7LinkLocalPatientEvent(Object u, String a, String b, String c, String d) {
			calls.add("link " + a);
		}
	}

	@Test
	void aMergeReachesEveryListenerInItsOwnTransaction() throws Exception {
		Listener a = new Listener(false), b = new Listener(false);
		HL7tool.addHL7Listener(a);
		HL7tool.addHL7Listener(b);
		// Adding a second time still gives it only one start, merge and stop, so a repeated add
		// does not make it a listener twice.
		HL7tool.addHL7Listener(a);
		try {
			// The domain is passed with its ampersands and ISO part, but start receives the bare
			// 1.2.40.0.99.1.
			XdsPatientDBHandle.mergePatient("&1.2.40.0.99.1&ISO", "4711^^^&1.2.40.0.99.1&ISO", "4712^^^&1.2.40.0.99.1&ISO");
			List<String> expected = List.of("start 1.2.40.0.99.1", "merge 4711^^^&1.2.40.0.99.1&ISO 4712^^^&1.2.40.0.99.1&ISO",
					"stop tx");
			assertEquals(expected, a.calls);
			assertEquals(expected, b.calls);
		} finally {
			HL7tool.removeHL7Listener(a);
			HL7tool.removeHL7Listener(b);
		}
	}

	@Test
	void aFailingListenerEndsItsTransactionAsFailedAndStopsTheFanOut() throws Exception {
		Listener failing = new Listener(true), next = new Listener(false);
		HL7tool.addHL7Listener(failing);
		HL7tool.addHL7Listener(next);
		try {
			Exception e = assertThrows(Exception.class, () -> XdsPatientDBHandle.mergePatient("1.2.40.0.99.1", "n", "o"));
			assertEquals("store down", e.getMessage());
			assertEquals(List.of("start 1.2.40.0.99.1", "merge n o", "failed tx store down"), failing.calls);
			// The second listener sees nothing, not even a start.
			assertEquals(List.of(), next.calls);
		} finally {
			HL7tool.removeHL7Listener(failing);
			HL7tool.removeHL7Listener(next);
		}
	}
}
