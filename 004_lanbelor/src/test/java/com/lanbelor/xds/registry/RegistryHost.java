package com.lanbelor.xds.registry;

import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.standin.SusiHost;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.test.RegistryTestDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The registry of the tests, started once per test run by the launcher's SusiHost from the shipped
 * configuration XdsRegistry.xml: free HTTP and MLLP ports and the test database (the MariaDB URL in
 * XDS_TEST_JDBC_URL, recreated by 008's RegistryTestDB) through the system properties the
 * configuration reads; the delete daemon every second for documents older than a day.
 * Tests that use it are skipped when XDS_TEST_JDBC_URL is not set.
 */
public final class RegistryHost {

	static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	static final int DAEMON_INTERVAL_MS = 1000;

	private static SusiHost host;

	private RegistryHost() {
	}

	/** The registry, its delete daemon every second for documents older than a day. */
	static synchronized SusiHost host() throws Exception {
		if (host == null) {
			System.setProperty("xds.registry.rtm.interval", String.valueOf(DAEMON_INTERVAL_MS));
			System.setProperty("xds.registry.rtm.age", "1d");
		}
		return registry();
	}

	/** The registry as the other parts' tests run it (test-jar): on the test database, recreated once. */
	public static synchronized SusiHost registry() throws Exception {
		String url = RegistryTestDB.database();
		if (host == null) {
			System.setProperty("xds.jdbc.url", url);
			System.setProperty("xds.registry.http.port", String.valueOf(freePort()));
			System.setProperty("xds.registry.mllp.port", String.valueOf(freePort()));
			host = SusiHost.start(config("/XdsRegistry.xml"));
			Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
		}
		return host;
	}

	/** Sends a SOAP 1.2 request with this action and body to a context path; the reply's body element. */
	static Element soap(String path, String action, String body) throws Exception {
		WSEImpl wse = new WSEImpl("http://127.0.0.1:" + host().httpPort() + path);
		return (Element) new SusiSoapClient(wse, null, new STLSysOut()).processSoap(parse(body), action).soap().getSOAPBody()
				.getFirstChild();
	}

	/** Sends an HL7 v2 message (segments separated by \r) over MLLP; the acknowledgement. */
	static String mllp(String message) throws Exception {
		try (Socket s = new Socket("127.0.0.1", host().mllpPort())) {
			OutputStream out = s.getOutputStream();
			out.write(0x0B);
			out.write(message.getBytes(StandardCharsets.UTF_8));
			out.write(new byte[] { 0x1C, 0x0D });
			out.flush();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream ack = new ByteArrayOutputStream();
			for (int b = in.read(); b != 0x1C && b >= 0; b = in.read()) {
				if (b != 0x0B) {
					ack.write(b);
				}
			}
			return ack.toString(StandardCharsets.UTF_8);
		}
	}

	/** A test message beside the tests, with each {name} replaced by the value after it. */
	static String message(String name, String... replacements) throws Exception {
		try (InputStream in = RegistryHost.class.getResourceAsStream(name)) {
			String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (int i = 0; i < replacements.length; i += 2) {
				s = s.replace("{" + replacements[i] + "}", replacements[i + 1]);
			}
			return s;
		}
	}

	/** An ITI-18 stored query: ResponseOption returnType, the query id, then slot names and values. */
	static String query(String returnType, String id, String... slots) {
		StringBuilder sb = new StringBuilder("<query:AdhocQueryRequest xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0'"
				+ " xmlns:rim='" + RIM + "'><query:ResponseOption returnComposedObjects='true' returnType='" + returnType
				+ "'/><rim:AdhocQuery id='" + id + "'>");
		for (int i = 0; i < slots.length; i += 2) {
			sb.append("<rim:Slot name='").append(slots[i]).append("'><rim:ValueList><rim:Value>").append(slots[i + 1])
					.append("</rim:Value></rim:ValueList></rim:Slot>");
		}
		return sb.append("</rim:AdhocQuery></query:AdhocQueryRequest>").toString();
	}

	/** The id attributes of the elements with this local name (any namespace) under root. */
	static List<String> ids(Element root, String localName) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < root.getElementsByTagNameNS("*", localName).getLength(); i++) {
			l.add(((Element) root.getElementsByTagNameNS("*", localName).item(i)).getAttribute("id"));
		}
		return l;
	}

	/** The values of the first column of a select on the test database, in row order. */
	static List<String> rows(String sql, String... params) throws Exception {
		host();
		try (Connection c = DriverManager.getConnection(System.getProperty("xds.jdbc.url"));
				PreparedStatement ps = c.prepareStatement(sql)) {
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

	static Element parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
	}

	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A shipped configuration from the class path (a part's classes or jar) as a file for SusiHost. */
	public static File config(String resource) throws Exception {
		File f = File.createTempFile("xds-config", ".xml");
		f.deleteOnExit();
		try (InputStream in = RegistryHost.class.getResourceAsStream(resource)) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}
}
