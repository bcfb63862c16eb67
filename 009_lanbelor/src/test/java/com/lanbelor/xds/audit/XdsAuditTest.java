/*
 * Checks the audit messages XdsAudit.logStoredQuery sends, by opening a UDP socket as the audit
 * repository before each test and reading back one datagram per call. The audit.repository system
 * properties point XdsAudit at that socket. receive takes the raw syslog text, parse cuts the XML
 * out of it, and first picks elements by tag name, so each test asserts on both the syslog framing
 * and the AuditMessage content. After each test the properties are cleared and the socket is
 * closed, so the properties never outlive the socket.
 */
package com.lanbelor.xds.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.audit.a2r2.A2R2AuditGroup;
import com.lanbelor.xds.audit.a2r2.A2R2AuditParameter;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XdsAudit sends its audits as syslog datagrams to the audit repository that the system properties
 * name; here a UDP socket of the test on 127.0.0.1.
 */
class XdsAuditTest
{
	/**
	 * Patient id compared verbatim, in both tests, with the ParticipantObjectID of the patient
	 * object.
	 */
	private static final String PATIENT = "4711^^^&1.2.40.0.13.1.1.99&ISO";
	/**
	 * Used both as the stored query id and as the query participant's ObjectID, so the second
	 * ParticipantObjectIdentification is expected to carry it.
	 */
	private static final String FIND_DOCUMENTS = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";

	private DatagramSocket repository;

	@BeforeEach
	void openRepository() throws Exception
	{
		// Port 0 lets the system pick a free port on the loopback address; the property set below
		// then publishes the chosen port.
		repository = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		// After ten seconds without an audit, receive throws SocketTimeoutException, so a test
		// fails instead of hanging.
		repository.setSoTimeout(10000);
		// XdsAudit takes the repository address from these properties, so both must be set before
		// a test's log call.
		System.setProperty("audit.repository.host", "127.0.0.1");
		System.setProperty("audit.repository.port", String.valueOf(repository.getLocalPort()));
	}

	@AfterEach
	void closeRepository()
	{
		// Closing the socket and clearing both properties gives each test a repository of its own.
		repository.close();
		System.clearProperty("audit.repository.host");
		System.clearProperty("audit.repository.port");
	}

	@Test
	void storedQuerySendsIti18Audit() throws Exception
	{
		XdsAuditParameter parameter = new XdsAuditParameter("device", "dr.who", "Dr Who", PATIENT);
		parameter.setDestination("http://127.0.0.1:8080/XDS/registry");
		parameter.setStoredQueryID(FIND_DOCUMENTS);
		// The participant object carries the raw query text, which the audit is expected to
		// Base64-encode into ParticipantObjectQuery; it is decoded again below.
		parameter.setParticipantObject(new ParticipantObject(FIND_DOCUMENTS, null, "<AdhocQueryRequest/>",
				"QueryEncoding", "UTF-8".getBytes(StandardCharsets.UTF_8)));

		// The outcome 8 passed here is checked again below as EventOutcomeIndicator.
		XdsAudit.logStoredQuery(parameter, 8, new STLSysOut());

		String datagram = receive();
		// The datagram starts with the syslog priority in angle brackets, followed by version 1.
		assertTrue(datagram.startsWith("<85>1 "), datagram);
		// After the header fields come the MSGID IHE+RFC-3881, a nil structured data '-', and the
		// byte order mark that RFC 5424 puts before a UTF-8 message.
		assertTrue(datagram.contains(" IHE+RFC-3881 - \uFEFF<AuditMessage"), datagram);
		Element message = parse(datagram);
		Element event = first(message, "EventIdentification");
		assertEquals("8", event.getAttribute("EventOutcomeIndicator"));
		assertEquals("E", event.getAttribute("EventActionCode"));
		assertEquals("110112", first(event, "EventID").getAttribute("csd-code"));
		assertEquals("ITI-18", first(event, "EventTypeCode").getAttribute("csd-code"));

		NodeList objects = message.getElementsByTagName("ParticipantObjectIdentification");
		// Exactly two objects, patient first and query second; the indexes below depend on this
		// order.
		assertEquals(2, objects.getLength());
		Element patient = (Element) objects.item(0);
		assertEquals(PATIENT, patient.getAttribute("ParticipantObjectID"));
		assertEquals("1", patient.getAttribute("ParticipantObjectTypeCodeRole"));
		Element query = (Element) objects.item(1);
		assertEquals(FIND_DOCUMENTS, query.getAttribute("ParticipantObjectID"));
		assertEquals("<AdhocQueryRequest/>", new String(java.util.Base64.getDecoder()
				.decode(first(query, "ParticipantObjectQuery").getTextContent()), StandardCharsets.UTF_8));

		NodeList participants = message.getElementsByTagName("ActiveParticipant");
		assertEquals(3, participants.getLength());
		assertEquals("http://www.w3.org/2005/08/addressing/anonymous", ((Element) participants.item(0)).getAttribute("UserID"));
		assertEquals("true", ((Element) participants.item(0)).getAttribute("UserIsRequestor"));
		assertEquals("127.0.0.1", ((Element) participants.item(1)).getAttribute("NetworkAccessPointID"));
		assertEquals("dr.who", ((Element) participants.item(2)).getAttribute("UserID"));
	}

	/**
	 * Audits the same query through an A2R2 audit group instead of a participant object; the
	 * group's keys fill the message.
	 */
	@Test
	void a2r2AuditFillsTemplateKeys() throws Exception
	{
		XdsAuditParameter parameter = new XdsAuditParameter("device", "dr.who", "Dr Who", PATIENT);
		parameter.setDestination("http://127.0.0.1:8080/XDS/registry");
		A2R2AuditParameter a2r2 = new A2R2AuditParameter("XdsTestQuery");
		// ADM_patient is the key whose value is expected to appear as the ParticipantObjectID.
		a2r2.put("ADM_patient", PATIENT);
		A2R2AuditGroup group = new A2R2AuditGroup();
		group.addA2R2AuditParameter(a2r2);
		parameter.setA2R2AuditGroup(group);

		XdsAudit.logStoredQuery(parameter, 4, new STLSysOut());

		Element message = parse(receive());
		assertEquals("4", first(message, "EventIdentification").getAttribute("EventOutcomeIndicator"));
		// Here the first ActiveParticipant's UserID is the destination URL, not the anonymous
		// address seen in the ITI-18 test.
		assertEquals("http://127.0.0.1:8080/XDS/registry", first(message, "ActiveParticipant").getAttribute("UserID"));
		assertEquals(PATIENT, first(message, "ParticipantObjectIdentification").getAttribute("ParticipantObjectID"));
		// No key fills ParticipantObjectDetail, so its value attribute is expected to be empty.
		assertEquals("", first(message, "ParticipantObjectDetail").getAttribute("value"));
	}

	private String receive() throws Exception
	{
		// 65535 bytes hold any UDP datagram, so no audit is cut short.
		DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
		repository.receive(packet);
		// Only the received length is decoded; the rest of the buffer is ignored.
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	private static Element parse(String datagram) throws Exception
	{
		// Everything before <AuditMessage, the syslog header and the byte order mark, is dropped
		// so that the rest parses as XML. A datagram without that tag makes indexOf return -1, and
		// substring then throws.
		String xml = datagram.substring(datagram.indexOf("<AuditMessage"));
		// The factory is not namespace aware, so first and getElementsByTagName match plain tag
		// names.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	private static Element first(Element parent, String name)
	{
		// Returns null when no such element exists, so a missing element shows up as a
		// NullPointerException in the assertion.
		return (Element) parent.getElementsByTagName(name).item(0);
	}
}
