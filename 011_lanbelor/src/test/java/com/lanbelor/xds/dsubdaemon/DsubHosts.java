package com.lanbelor.xds.dsubdaemon;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.susi.core.service.SusiTransaction;
import com.lanbelor.susi.standin.SusiHost;
import com.lanbelor.xds.registry.RegistryHost;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The registry (004's XdsRegistry.xml), the DSUB broker (006's XdsDsub.xml) and the notify daemon
 * (011's XdsDsubDaemon.xml) of the tests, started once per run by the launcher's SusiHost on free
 * ports, on the test database (XDS_TEST_JDBC_URL, recreated by 008's RegistryTestDB; the registry
 * started by 004's RegistryHost); the daemon's interval is an hour, the tests run it with
 * runDaemon(). A recipient of notifications on 127.0.0.1 keeps what it receives. Tests are skipped without XDS_TEST_JDBC_URL.
 */
public final class DsubHosts {

	private static SusiHost registry, broker, daemon;
	private static HttpServer recipient;
	static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private DsubHosts() {
	}

	static synchronized void start() throws Exception {
		services();
		if (recipient != null) {
			return;
		}
		recipient = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recipient.createContext("/", ex -> {
			received.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(202, -1);
			ex.close();
		});
		recipient.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> recipient.stop(0)));
	}

	/** The registry (004's RegistryHost), the broker and the daemon, started once (for 015's tests too). */
	public static synchronized void services() throws Exception {
		registry = RegistryHost.registry();
		if (broker != null) {
			return;
		}
		System.setProperty("xds.dsub.http.port", String.valueOf(RegistryHost.freePort()));
		System.setProperty("xds.dsubdaemon.http.port", String.valueOf(RegistryHost.freePort()));
		System.setProperty("xds.dsubdaemon.interval", "3600000");
		broker = SusiHost.start(RegistryHost.config("/XdsDsub.xml"));
		daemon = SusiHost.start(RegistryHost.config("/XdsDsubDaemon.xml"));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			daemon.stop();
			broker.stop();
		}));
	}

	static String registryUrl() {
		return "http://127.0.0.1:" + registry.httpPort() + "/XdsRegistry";
	}

	public static String brokerUrl() {
		return "http://127.0.0.1:" + broker.httpPort() + "/XdsDsub";
	}

	static String recipientUrl() {
		return "http://127.0.0.1:" + recipient.getAddress().getPort() + "/notify";
	}

	/**
	 * One run of the notify daemon's transaction, as its interval would start it, in the second
	 * after the orders made so far (an order is due once its creation second has passed).
	 */
	public static void runDaemon() throws Exception {
		Thread.sleep(1000);
		for (CodeObject o : daemon.cfg().allNodes()) {
			if (o instanceof SusiTransaction && "NotifyOrders".equals(o.getKey())) {
				((SusiTransaction) o).service().runDaemon((SusiTransaction) o);
			}
		}
	}

	/** A README example of 006 (006_lanbelor/examples) with each {name} replaced by the value after it. */
	static String example(String name, String... replacements) throws Exception {
		String s = Files.readString(Paths.get("../006_lanbelor/examples", name), StandardCharsets.UTF_8);
		for (int i = 0; i < replacements.length; i += 2) {
			s = s.replace(replacements[i], replacements[i + 1]);
		}
		return s;
	}

	/** Posts a SOAP 1.2 envelope; the body's element of the answer, or null for an empty answer. */
	static Element post(String url, String envelope) throws Exception {
		HttpResponse<byte[]> rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/soap+xml; charset=utf-8")
				.POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofByteArray());
		if (rsp.body().length == 0) {
			return null;
		}
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(rsp.body())).getDocumentElement();
		Element body = (Element) env.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body").item(0);
		for (org.w3c.dom.Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The text of the first element with this local name (any namespace) under root. */
	static String text(Element root, String localName) {
		return root.getElementsByTagNameNS("*", localName).item(0).getTextContent().trim();
	}

	/** The rows of a select on the test database, each as its columns' values. */
	static List<List<String>> rows(String sql, String... params) throws Exception {
		try (Connection c = DriverManager.getConnection(System.getProperty("xds.jdbc.url"));
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			List<List<String>> l = new ArrayList<List<String>>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					List<String> row = new ArrayList<String>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.add(rs.getString(i));
					}
					l.add(row);
				}
			}
			return l;
		}
	}

	static int update(String sql, String... params) throws Exception {
		try (Connection c = DriverManager.getConnection(System.getProperty("xds.jdbc.url"));
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
	}
}
