/*
 * Sends one audit of each transaction kind to a UDP listener and checks the message that arrives:
 * its event, its active participants and its participant objects. Each helper flattens one part of
 * the parsed AuditMessage into short strings, so a whole message compares in a few assertions. The
 * listener is opened with try-with-resources, so its port setting is cleared after each test.
 */
package com.lanbelor.xds.srv.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.xds.srv.tools.auditlog.RegistryAutidLog2;
import com.lanbelor.xds.srv.tools.auditlog.RepositoryAuditLog2;
import com.lanbelor.xds.srv.tools.auditlog.SubscribeAuditLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The audit message of each transaction kind: its event, its participants and their roles. */
class AuditMessagesTest {

	/**
	 * The patient identifier passed in, which comes back as the first participant object, typed
	 * 1/1.
	 */
	static final String PATIENT = "4711^^^&1.2.40.0.99.1&ISO";

	/** "EventID code, action, outcome, EventTypeCode code". */
	static String event(Element audit) {
		// Only the first EventIdentification is read. Action and outcome are its attributes, and
		// the two codes are csd-code attributes of other elements, giving for example "110107 C 0
		// ITI-42".
		Element e = (Element) audit.getElementsByTagName("EventIdentification").item(0);
		return ProgramsTest.code(audit, "EventID") + " " + e.getAttribute("EventActionCode") + " "
				+ e.getAttribute("EventOutcomeIndicator") + " " + ProgramsTest.code(audit, "EventTypeCode");
	}

	/** "UserID requestor role" of each ActiveParticipant. */
	static List<String> participants(Element audit) {
		List<String> l = new ArrayList<String>();
		NodeList ps = audit.getElementsByTagName("ActiveParticipant");
		for (int i = 0; i < ps.getLength(); i++) {
			Element p = (Element) ps.item(i);
			NodeList role = p.getElementsByTagName("RoleIDCode");
			// A participant without RoleIDCode shows "-" as its role, like the user in the delete
			// audit.
			l.add(p.getAttribute("UserID") + " " + p.getAttribute("UserIsRequestor") + " "
					+ (role.getLength() == 0 ? "-" : ((Element) role.item(0)).getAttribute("csd-code")));
		}
		return l;
	}

	/** "ID typeCode/role" of each ParticipantObjectIdentification. */
	static List<String> objects(Element audit) {
		List<String> l = new ArrayList<String>();
		NodeList os = audit.getElementsByTagName("ParticipantObjectIdentification");
		for (int i = 0; i < os.getLength(); i++) {
			Element o = (Element) os.item(i);
			// A missing attribute reads as an empty string, so an object without an ID starts with
			// a space, as in " 2/24".
			l.add(o.getAttribute("ParticipantObjectID") + " " + o.getAttribute("ParticipantObjectTypeCode") + "/"
					+ o.getAttribute("ParticipantObjectTypeCodeRole"));
		}
		return l;
	}

	@Test
	void registryRegisterAudit() throws Exception {
		try (ToolsHost.AuditListener l = new ToolsHost.AuditListener()) {
			// This true gives outcome 0; the false in the repository call below gives outcome 8.
			new RegistryAutidLog2().registerDocumentSet(null, null, "dr.who", "127.0.0.2", "http://127.0.0.2/src",
					"http://127.0.0.1:8080/XdsRegistry", "1.2.3.9", PATIENT, 5, true, "tx1", null);
			Element a = l.next();
			assertEquals("110107 C 0 ITI-42", event(a));
			// The source endpoint is the requestor and the destination endpoint is not; each
			// carries its own role code.
			assertEquals(List.of("http://127.0.0.2/src true 110153", "http://127.0.0.1:8080/XdsRegistry false 110152"),
					participants(a));
			assertEquals(List.of(PATIENT + " 1/1", "1.2.3.9 2/20"), objects(a));
		}
	}

	@Test
	void repositoryAudits() throws Exception {
		try (ToolsHost.AuditListener l = new ToolsHost.AuditListener()) {
			new RepositoryAuditLog2().provideAndRegisterDocumentSet("dr.who", "127.0.0.2", "http://127.0.0.2/src",
					"http://127.0.0.1:8081/XdsRepository", "1.2.3.9", PATIENT, 5, false, "tx2", null);
			Element a = l.next();
			assertEquals("110107 C 8 ITI-41", event(a));
			assertEquals(List.of("http://127.0.0.2/src true 110153", "http://127.0.0.1:8081/XdsRepository false 110152"),
					participants(a));
			assertEquals(List.of(PATIENT + " 1/1", "1.2.3.9 2/20"), objects(a));

			// the older message classes, sent through AuditThread
			new RepositoryAuditLog2().deleteDocumentSet("dr.who", "http://127.0.0.2/src", "127.0.0.2", "1.2.40.0.99.1.2",
					PATIENT, "1.2.3.10", 5, true, "tx3");
			// The delete audit has a third participant, the user, with no role, and the
			// transaction ID also appears as an object.
			a = l.next();
			assertEquals("110110 D 0 ITI-62", event(a));
			assertEquals(List.of("1.2.40.0.99.1.2 true 110153", "http://127.0.0.2/src false 110152", "dr.who true -"),
					participants(a));
			assertEquals(List.of(PATIENT + " 1/1", "tx3 2/20", "1.2.3.10 2/3"), objects(a));
		}
	}

	@Test
	void subscriptionAudits() throws Exception {
		try (ToolsHost.AuditListener l = new ToolsHost.AuditListener()) {
			SubscribeAuditLog log = new SubscribeAuditLog();
			log.subscribe("127.0.0.2", "http://127.0.0.2/recipient", "http://127.0.0.1:8080/XdsRegistry", PATIENT, 5, true,
					"<Subscribe/>".getBytes(), "tx4");
			Element a = l.next();
			assertEquals("110112 C 0 ITI-52", event(a));
			assertEquals(List.of("http://127.0.0.2/recipient true 110153", "http://127.0.0.1:8080/XdsRegistry false 110152"),
					participants(a));
			assertEquals(List.of(PATIENT + " 1/1", " 2/24", "tx4 2/20"), objects(a));

			log.unsubscribe("127.0.0.2", "http://127.0.0.2/recipient", "http://127.0.0.1:8080/XdsRegistry", 5, true, "tx5");
			// Unsubscribe keeps the event and transaction code of subscribe and differs only in
			// the action, D.
			assertEquals("110112 D 0 ITI-52", event(l.next()));

			log.notify("dr.who", "http://127.0.0.2/recipient", "127.0.0.2", "http://127.0.0.1:8080/XdsRegistry", "1.2.3.10",
					5, true, "tx6");
			a = l.next();
			assertEquals("110106 R 0 ITI-53", event(a));
			// In notify the registry endpoint comes first, with the code the source held before,
			// but it is not the requestor; the recipient is the requestor, with the other code.
			assertEquals(List.of("http://127.0.0.1:8080/XdsRegistry false 110153", "http://127.0.0.2/recipient true 110152"),
					participants(a));
		}
	}
}
