package com.lanbelor.xds.srv.tools;

import com.lanbelor.susi.standin.SusiHost;
import com.lanbelor.xds.registry.RegistryHost;
import com.lanbelor.xds.test.RegistryTestDB;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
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
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * What the 003 tests run the tools against: the test database (the MariaDB URL in
 * XDS_TEST_JDBC_URL, made anew by 008's RegistryTestDB), the registry started once by 004's
 * RegistryHost (XdsRegistry.xml on free ports) with examples/register-refid.xml registered, and a
 * syslog listener on 127.0.0.1 for the audit messages.
 */
final class ToolsHost {

	private static SusiHost host;

	private ToolsHost() {
	}

	/** The test database's URL, made anew on the first call; skips the test when none is set. */
	static String database() throws Exception {
		String url = RegistryTestDB.database();
		System.setProperty("dto.jdbc.url", url);
		return url;
	}

	/** The registry's base URL; started on the first call, with the example submission registered. */
	static synchronized String registry() throws Exception {
		database();
		if (host == null) {
			host = RegistryHost.registry();
			String rsp = post("http://127.0.0.1:" + host.httpPort() + "/XdsRegistry",
					"urn:ihe:iti:2007:RegisterDocumentSet-b", Files.readString(Paths.get("examples/register-refid.xml")));
			if (!rsp.contains("ResponseStatusType:Success")) {
				throw new IllegalStateException("example submission failed: " + rsp);
			}
		}
		return "http://127.0.0.1:" + host.httpPort() + "/XdsRegistry";
	}

	static String post(String url, String action, String envelope) throws Exception {
		HttpRequest rq = HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/soap+xml; charset=UTF-8; action=\"" + action + "\"")
				.POST(HttpRequest.BodyPublishers.ofString(envelope)).build();
		return HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString()).body();
	}

	/** The values of the first column of a select on the test database, in row order. */
	static List<String> rows(String sql, String... params) throws Exception {
		try (Connection c = DriverManager.getConnection(database()); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			List<String> l = new ArrayList<String>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					l.add(rs.getString(1));
				}
			}
			return l;
		}
	}

	/** Runs a main class in its own JVM (working directory dir); its output, then its exit code. */
	static String[] java(File dir, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] { out, String.valueOf(p.waitFor()) };
	}

	/**
	 * An audit repository on a free UDP port of 127.0.0.1, which the audit stand-in is pointed at
	 * (audit.repository.host/port) while it is open.
	 */
	static final class AuditListener implements AutoCloseable {
		private final DatagramSocket socket;

		AuditListener() throws Exception {
			socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
			socket.setSoTimeout(10000);
			System.setProperty("audit.repository.host", "127.0.0.1");
			System.setProperty("audit.repository.port", String.valueOf(socket.getLocalPort()));
		}

		/** The AuditMessage of the next syslog message (the XML after the byte order mark). */
		Element next() throws Exception {
			DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
			socket.receive(p);
			String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			String xml = msg.substring(msg.indexOf('\uFEFF') + 1);
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		}

		@Override
		public void close() {
			System.clearProperty("audit.repository.port");
			socket.close();
		}
	}
}
