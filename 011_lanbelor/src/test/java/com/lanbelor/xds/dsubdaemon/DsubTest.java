/*
 * Runs subscriptions end to end against the servers DsubHosts starts, driving broker and registry
 * with SOAP posts and then checking the tables ihesubs and ihesubsorder directly. Each test first
 * subscribes the shared recipient (or a dead address), then registers or publishes for the same
 * patient, and only then runs the daemon, because orders are made at register time for
 * subscriptions that already exist. Patients 1001 to 1008 each belong to one test, so rows and
 * received notifications can be picked out per test even though the database and the received list
 * are shared.
 */
package com.lanbelor.xds.dsubdaemon;

import static com.lanbelor.xds.dsubdaemon.DsubHosts.brokerUrl;
import static com.lanbelor.xds.dsubdaemon.DsubHosts.example;
import static com.lanbelor.xds.dsubdaemon.DsubHosts.post;
import static com.lanbelor.xds.dsubdaemon.DsubHosts.received;
import static com.lanbelor.xds.dsubdaemon.DsubHosts.recipientUrl;
import static com.lanbelor.xds.dsubdaemon.DsubHosts.registryUrl;
import static com.lanbelor.xds.dsubdaemon.DsubHosts.rows;
import static com.lanbelor.xds.dsubdaemon.DsubHosts.runDaemon;
import static com.lanbelor.xds.dsubdaemon.DsubHosts.text;
import static com.lanbelor.xds.dsubdaemon.DsubHosts.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.dsub.XdsDsubDatabaseAccess;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;
import com.lanbelor.xds.registry.RegistryHost;
import com.lanbelor.xds.utils.persitance.dbConnection;
import com.melvitro.dto.susi.DtoDSService;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Document subscriptions through the started registry, DSUB broker and notify daemon: subscribe,
 * unsubscribe, register and publish creating notification orders, their delivery by the daemon,
 * the orders listed by 005's program; a subscription per patient, so the tests do not meet.
 */
class DsubTest {

	/**
	 * The status attribute of a successful register response; register() asserts it.
	 */
	static final String SUCCESS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
	/**
	 * Counts registrations across all tests of the run; each value replaces {N} in register.xml,
	 * so 1, 2, 3... give every submission new unique ids and the registry never sees a duplicate.
	 */
	static final AtomicInteger registrations = new AtomicInteger();

	@BeforeAll
	static void start() throws Exception {
		// DsubHosts.start() is synchronized and returns early once the recipient exists, so the
		// servers start once per run.
		DsubHosts.start();
	}

	/** Subscribes the recipient at this address to the new documents of a patient; the subscription reference. */
	static String subscribe(String patient, String recipient) throws Exception {
		// Replaces the example's patient "4711^^^" with e.g. "1003^^^" and its recipient address
		// with the given one; the answer's Address text is the subscription reference.
		Element rsp = post(brokerUrl(), example("subscribe.xml", "4711^^^", patient + "^^^", "http://127.0.0.1:9999/notify", recipient));
		assertEquals("SubscribeResponse", rsp.getLocalName());
		return text(rsp, "Address");
	}

	static String subid(String reference) {
		// For brokerUrl() + "/dsubid/abc" this gives "abc", the key of ihesubs and ihesubsorder.
		return reference.substring(reference.indexOf("/dsubid/") + "/dsubid/".length());
	}

	/** The README's registration of one document, for this patient, with new unique ids. */
	static String submission(String patient) throws Exception {
		return example("register.xml", "{N}", String.valueOf(registrations.incrementAndGet()), "4711^^^", patient + "^^^");
	}

	static void register(String patient) throws Exception {
		assertEquals(SUCCESS, post(registryUrl(), submission(patient)).getAttribute("status"));
	}

	static List<List<String>> orders(String reference) throws Exception {
		// Each row is id, curl, errstat, so get(1) is the delivery address and get(2) the error
		// count.
		return rows("select id, curl, errstat from ihesubsorder where subid = ?", subid(reference));
	}

	@Test
	void subscribeAnswersTheReferenceAndStoresTheSubscription() throws Exception {
		String ref = subscribe("1001", recipientUrl());
		assertTrue(ref.startsWith(brokerUrl() + "/dsubid/"), ref);
		assertEquals(Arrays.asList(Arrays.asList(recipientUrl(), "1001^^^&1.2.40.0.99.1&ISO", ref)),
				rows("select curl, patID, changeurl from ihesubs where subid = ?", subid(ref)));
	}

	@Test
	void unsubscribeRemovesTheSubscriptionSoARegisterMakesNoOrder() throws Exception {
		String ref = subscribe("1002", recipientUrl());
		// The unsubscribe goes to the reference itself, which names the subscription.
		assertEquals("UnsubscribeResponse", post(ref, example("unsubscribe.xml", "REFERENCE", ref)).getLocalName());
		assertEquals(Collections.emptyList(), rows("select subid from ihesubs where subid = ?", subid(ref)));
		// The register comes after the unsubscribe, so a leftover subscription would show up as an
		// order.
		register("1002");
		assertEquals(Collections.emptyList(), orders(ref));
	}

	@Test
	void aMatchingRegisterIsNotifiedByTheDaemonThenItsOrderDeleted() throws Exception {
		String ref = subscribe("1003", recipientUrl());
		register("1003");
		// One matching subscription gives exactly one order for this register.
		assertEquals(1, orders(ref).size());
		assertEquals(recipientUrl(), orders(ref).get(0).get(1));
		// runDaemon waits a second first, since an order is due only after its creation second.
		runDaemon();
		// received holds the notifications of all tests, so only those naming this reference
		// count.
		List<String> notifies = received.stream().filter(n -> n.contains(ref)).collect(Collectors.toList());
		assertEquals(1, notifies.size());
		// Inside the notify XML the patient's ampersands arrive escaped as &amp;.
		assertTrue(notifies.get(0).contains("Notify") && notifies.get(0).contains("1003^^^&amp;1.2.40.0.99.1&amp;ISO"), notifies.get(0));
		assertEquals(Collections.emptyList(), orders(ref));
	}

	@Test
	void publishMakesAnOrderForTheMatchingSubscription() throws Exception {
		String ref = subscribe("1004", recipientUrl());
		String sor = submission("1004");
		// Cuts the SubmitObjectsRequest out of the register envelope, from its start tag up to the
		// body's end tag, to carry it as the publish message.
		sor = sor.substring(sor.indexOf("<lcm:SubmitObjectsRequest"), sor.indexOf("</s:Body>"));
		String publish = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope' xmlns:a='http://www.w3.org/2005/08/addressing'>"
				+ "<s:Header><a:Action>http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/Notify</a:Action>"
				+ "<a:MessageID>urn:uuid:0d7c3a52-1f2e-4b6a-9c11-5e2f3a4b5c6d</a:MessageID><a:To>" + brokerUrl() + "</a:To></s:Header>"
				+ "<s:Body><wsnt:Notify xmlns:wsnt='http://docs.oasis-open.org/wsn/b-2'><wsnt:NotificationMessage>"
				+ "<wsnt:Topic Dialect='http://docs.oasis-open.org/wsn/t-1/TopicExpression/Simple'>ihe:FullDocumentEntry</wsnt:Topic>"
				+ "<wsnt:ProducerReference><a:Address>urn:oid:1.2.40.0.99.1.5</a:Address></wsnt:ProducerReference>"
				+ "<wsnt:Message>" + sor + "</wsnt:Message></wsnt:NotificationMessage></wsnt:Notify></s:Body></s:Envelope>";
		// The broker answers a publish with an empty body, which post() returns as null.
		assertEquals(null, post(brokerUrl(), publish));
		// The order id is generated, so the expected row takes it from the actual one; a new order
		// has errstat 0.
		assertEquals(Arrays.asList(Arrays.asList(orders(ref).get(0).get(0), recipientUrl(), "0")), orders(ref));
	}

	@Test
	void theProgramOf005PrintsTheOpenOrders() throws Exception {
		String ref = subscribe("1005", recipientUrl());
		register("1005");
		String order = orders(ref).get(0).get(0);
		// Runs the program in its own JVM with this classpath, passing the JDBC URL and config as
		// system properties; stderr is merged into the output read below.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dxds.jdbc.url=" + System.getProperty("xds.jdbc.url"),
				"-Dsusi.cfg.XdsDsubDatabaseAccess=" + RegistryHost.config("/XdsDsubDatabaseAccess.xml"),
				XdsDsubDatabaseAccess.class.getName()).redirectErrorStream(true).start();
		// Reading to the end of the output before waiting keeps the child from blocking on a full
		// pipe; waitFor then returns false if it has not exited within 60 seconds.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), out);
		assertTrue(out.contains("getId: " + order + "\n") && out.contains("getSubid: " + subid(ref) + "\n"), out);
	}

	@Test
	void notificationDataForIdsComesWithItsIdAndTheNotify() throws Throwable {
		String ref = subscribe("1006", recipientUrl());
		register("1006");
		String order = orders(ref).get(0).get(0);
		DtoDSService ds = new DtoDSService();
		ds.setAttrVal("jdbcUrl", System.getProperty("xds.jdbc.url"));
		ds.serviceStart(new STLSysOut());
		// The connected data source of a started DtoDSService on the test database backs the
		// access object, closed in the finally below.
		XdsDsubDatabaseAccess db = new XdsDsubDatabaseAccess(new dbConnection(ds, true, new STLSysOut()).getConnectedDS(false));
		try {
			List<IhesubsorderDto> l = db.queryNotificationDataForIds(Arrays.asList(order), new STLSysOut());
			assertEquals(1, l.size());
			assertEquals(order, l.get(0).getId());
			// The order's stored notify text carries the subscription reference.
			assertTrue(l.get(0).getReso().contains(ref), l.get(0).getReso());
		} finally {
			db.close();
		}
	}

	@Test
	void unsubscribeOfAnUnknownSubscriptionRemovesNothingWithoutAnIdItFails() throws Exception {
		String ref = subscribe("1007", recipientUrl());
		String unknown = brokerUrl() + "/dsubid/00000000-0000-0000-0000-000000000000";
		// Unsubscribing a reference whose id no subscription has still answers normally.
		assertEquals("UnsubscribeResponse", post(unknown, example("unsubscribe.xml", "REFERENCE", unknown)).getLocalName());
		// A reference without /dsubid/ names no subscription at all and is answered with a SOAP
		// fault.
		Element rsp = post(brokerUrl(), example("unsubscribe.xml", "REFERENCE", brokerUrl()));
		assertEquals("Fault", rsp.getLocalName());
		// Neither unsubscribe touched this test's subscription.
		assertEquals(1, rows("select subid from ihesubs where subid = ?", subid(ref)).size());
	}

	@Test
	void aFailedDeliveryRaisesErrstatUntilTheOrderIsFailed() throws Exception {
		int closed;
		// Taking a free port and closing its socket leaves an address nothing listens on, so each
		// delivery fails with ConnectException.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		String ref = subscribe("1008", "http://127.0.0.1:" + closed + "/notify");
		register("1008");
		String order = orders(ref).get(0).get(0);
		// Each daemon run fails once more: errstat goes 1, 2, 3, with the error text stored beside
		// it.
		for (int errstat = 1; errstat <= 3; errstat++) {
			runDaemon();
			assertEquals(String.valueOf(errstat), orders(ref).get(0).get(2));
			assertTrue(rows("select errtxt from ihesubsorder where id = ?", order).get(0).get(0).contains("ConnectException"));
			// the next attempt is due 10 minutes later: let that time pass
			update("update ihesubsorder set odatetime = '20000101000000' where id = ?", order);
		}
		// A fourth due run leaves errstat at 3: the order counts as failed and is not tried again.
		runDaemon();
		assertEquals("3", orders(ref).get(0).get(2));
	}
}
