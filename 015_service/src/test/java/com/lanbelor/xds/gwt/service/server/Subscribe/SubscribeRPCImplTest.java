/*
 * Checks the subscription page's server side in SubscribeRPCImpl directly, without a browser. One
 * test plants a subscription and a failed order in the registry's DSUB tables, encoded as shown,
 * then lists, requeues and deletes them. The others subscribe and unsubscribe at the broker, post
 * a bodiless GET to Subscribesrv, and let the notify daemon deliver a notification. Every servlet
 * is wrapped by Console.servlet, so calls that read the current request see the host's port.
 */
package com.lanbelor.xds.gwt.service.server.Subscribe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.gwt.service.client.subscribe.ihesubsC;
import com.lanbelor.xds.gwt.service.server.Console;
import com.lanbelor.xds.dsubdaemon.DsubHosts;
import com.lanbelor.xds.repository.ConsoleServices;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The subscriptions page's server side on the registry's DSUB tables, with a subscription and a
 * failed notification stored as the broker (008's SQLSubscribeHandl) stores them: the query
 * Base64, the Notify deflated then Base64; and subscribe, notify, unsubscribe through the DSUB
 * broker and notify daemon.
 */
class SubscribeRPCImplTest {
	/**
	 * A consumer address on port 9; it is only stored and listed, and is never called.
	 */
	static final String CURL = "http://127.0.0.1:9/consumer";
	/**
	 * The value carries "&amp;" escapes because it is XML, which matches the plain patient id
	 * stored in patID.
	 */
	static final String QUERY = "<rim:AdhocQuery xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'"
			+ " id='urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d'><rim:Slot name='$XDSDocumentEntryPatientId'>"
			+ "<rim:ValueList><rim:Value>'4711^^^&amp;1.2.40.0.99.18&amp;ISO'</rim:Value></rim:ValueList></rim:Slot></rim:AdhocQuery>";

	@Test
	void subscriptionsAndFailedNotificationsAreListedRequeuedAndDeleted() throws Exception {
		String reg = ConsoleServices.registryUrl();
		try (Connection c = DriverManager.getConnection(ConsoleServices.jdbcUrl(false))) {
			PreparedStatement ps = c.prepareStatement("insert into ihesubs (subid,curl,adquery,stopdt,changeurl,sdatetime,subpol,patID)"
					+ " values ('sub-18',?,?,'2099-09-20T00:00:00Z','http://127.0.0.1:9/manager','20240101120000','ihe:FullDocumentEntry','4711^^^&1.2.40.0.99.18&ISO')");
			ps.setString(1, CURL);
			// The query is stored Base64 encoded.
			ps.setString(2, Base64.getEncoder().encodeToString(QUERY.getBytes(StandardCharsets.UTF_8)));
			ps.executeUpdate();
			ps = c.prepareStatement("insert into ihesubsorder (id,curl,reso,adquery,changeurl,errstat,errtxt,odatetime,subpol,subid)"
					+ " values ('ord-18',?,?,'','http://127.0.0.1:9/manager',3,'refused','20240101120500','ihe:FullDocumentEntry','sub-18')");
			ps.setString(1, CURL);
			// The Notify is deflated and then Base64 encoded; the listing must undo both steps, as
			// the "Notify" check below shows.
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write("<wsnt:Notify xmlns:wsnt='http://docs.oasis-open.org/wsn/b-2'/>".getBytes(StandardCharsets.UTF_8));
			}
			ps.setString(2, Base64.getEncoder().encodeToString(z.toByteArray()));
			ps.executeUpdate();
		}
		SubscribeRPCImpl s = Console.servlet(new SubscribeRPCImpl());
		// Compared as sets because order is not relied on; Set.of would throw if the same URL came
		// back twice.
		assertEquals(Set.of(reg, Console.brokerUrl()), Set.of(s.getRegistryConfig()));
		assertArrayEquals(new String[] { CURL }, s.getSubscribeUrls(reg));

		// Filtering by CURL finds only the one planted subscription.
		ihesubsC[] subs = s.selectSubscribe(reg, CURL);
		assertEquals(1, subs.length);
		assertEquals("4711^^^&1.2.40.0.99.18&ISO", subs[0].patID);

		// With an empty consumer the planted order is listed, and its errStat 3 comes back.
		ihesubsC[] orders = s.selectSubscribeOrders(reg, "");
		assertEquals(1, orders.length);
		assertEquals("ord-18", orders[0].subscribeID);
		assertTrue(orders[0].notifE.contains("Notify"), orders[0].notifE);
		assertEquals(3, orders[0].errStat);

		// Requeueing sets the order's error status back to 0 without removing it.
		s.updateSubscribeOrders(reg, "ord-18");
		assertEquals(0, s.selectSubscribeOrders(reg, "")[0].errStat);
		// After deletion the same query lists nothing.
		s.deleteSubscribeOrders(reg, "ord-18");
		assertEquals(0, s.selectSubscribeOrders(reg, "").length);

		// a registry the status endpoint does not list has no datasource: nothing is listed
		assertEquals(0, s.selectSubscribe("http://127.0.0.1:1/XdsRegistry", "").length);
	}

	/** The address the console subscribes with: its own Subscribesrv, on the local host name. */
	static String consumer() throws Exception {
		return "http://" + InetAddress.getLocalHost().getHostName() + ":" + Console.port()
				+ "/XDSService/com.lanbelor.xds.gwt.service.XDSService/Subscribesrv";
	}

	@Test
	void subscribeAtTheBrokerStoresTheSubscriptionAndUnsubscribeRemovesIt() throws Exception {
		SubscribeRPCImpl s = Console.servlet(new SubscribeRPCImpl());
		String broker = Console.brokerUrl();
		// ref[0] is the subscription's reference address at the broker, and ref[1] goes with it to
		// unsubcribe.
		String[] ref = s.subscribeTo(broker);
		assertTrue(ref[0].contains("/XdsDsub/dsubid/"), ref[0]);
		ihesubsC[] subs = s.selectSubscribe(broker, consumer());
		assertEquals(1, subs.length);
		// The stored change URL is that same reference, which ties the row to this subscription.
		assertEquals(ref[0], subs[0].notifChangeUrl);

		// An empty answer means the unsubscribe went through, and the row is gone afterwards.
		assertEquals("", s.unsubcribe(ref[0], ref[1]));
		assertEquals(0, s.selectSubscribe(broker, consumer()).length);
	}

	@Test
	void aGetWithoutBodyAddsNoNotification() throws Exception {
		// A GET without a body must not add an empty entry to the notifications listed below.
		Console.get("Subscribesrv");
		SubscribeRPCImpl s = Console.servlet(new SubscribeRPCImpl());
		assertFalse(Arrays.asList(s.getSubscribeInfos()).contains(""), Arrays.toString(s.getSubscribeInfos()));
	}

	@Test
	void aNotificationOfTheDaemonReachesSubscribesrvAndIsListed() throws Exception {
		// Skipped unless the host name resolves to loopback, since the daemon posts to consumer().
		Assumptions.assumeTrue(InetAddress.getLocalHost().isLoopbackAddress(),
				"the console's notification address names the host, which has to be 127.0.0.1 here");
		SubscribeRPCImpl s = Console.servlet(new SubscribeRPCImpl());
		String[] ref = s.subscribeTo(Console.brokerUrl());
		// The finally block unsubscribes even on failure, so the subscription cannot reach later
		// tests.
		try {
			assertEquals(ConsoleServices.SUCCESS + "[]", ConsoleServices.provide("22", "1.2.40.0.99.22", "Brief\n"));
			// Runs the notify daemon once, after the new document is in the registry.
			DsubHosts.runDaemon();
			// A listed notification must name this subscription's reference and the new document's
			// patient domain.
			assertTrue(Arrays.stream(s.getSubscribeInfos()).anyMatch(m -> m.contains(ref[0]) && m.contains("1.2.40.0.99.22")),
					Arrays.toString(s.getSubscribeInfos()));
		} finally {
			s.unsubcribe(ref[0], ref[1]);
		}
	}
}
