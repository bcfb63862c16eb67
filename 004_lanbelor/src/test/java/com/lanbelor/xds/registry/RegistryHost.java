package com.lanbelor.xds.registry;

import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.standin.SusiHost;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Assumptions;
import org.w3c.dom.Element;

/**
 * The registry of the tests, started once per test run by the launcher's SusiHost from the shipped
 * configuration XdsRegistry.xml: free HTTP and MLLP ports and the test database (the MariaDB URL in
 * XDS_TEST_JDBC_URL, recreated from 008's DDL as 008's RegistryTestDB does) through the system
 * properties the configuration reads; the delete daemon every second for documents older than a day.
 * Tests that use it are skipped when XDS_TEST_JDBC_URL is not set.
 */
final class RegistryHost {

	static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	static final int DAEMON_INTERVAL_MS = 1000;

	private static final Pattern URL_DB = Pattern.compile("^(jdbc:[a-z]+://[^/]+/)(\\w+)(.*)$");
	private static SusiHost host;

	private RegistryHost() {
	}

	static synchronized SusiHost host() throws Exception {
		String url = System.getenv("XDS_TEST_JDBC_URL");
		url = url != null && !url.isEmpty() ? url : System.getProperty("XDS_TEST_JDBC_URL");
		Assumptions.assumeTrue(url != null && !url.isEmpty(), "XDS_TEST_JDBC_URL is not set: test needs MariaDB");
		if (host == null) {
			recreateDatabase(url);
			System.setProperty("xds.jdbc.url", url);
			System.setProperty("xds.registry.http.port", String.valueOf(freePort()));
			System.setProperty("xds.registry.mllp.port", String.valueOf(freePort()));
			System.setProperty("xds.registry.rtm.interval", String.valueOf(DAEMON_INTERVAL_MS));
			System.setProperty("xds.registry.rtm.age", "1d");
			host = SusiHost.start(new File(RegistryHost.class.getResource("/XdsRegistry.xml").toURI()));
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

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Drops and creates the URL's database, then runs 008's sql/*.sql in name order (from its jar or classes). */
	private static void recreateDatabase(String url) throws Exception {
		Matcher m = URL_DB.matcher(url);
		if (!m.matches()) {
			throw new IllegalArgumentException("XDS_TEST_JDBC_URL must name a database: " + url);
		}
		try (Connection c = DriverManager.getConnection(m.group(1) + m.group(3)); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + m.group(2));
			st.execute("CREATE DATABASE " + m.group(2));
		}
		URI rim = RegistryHost.class.getResource("/sql/xdsreg-rim.sql").toURI();
		try (FileSystem jar = rim.getScheme().equals("jar") ? FileSystems.newFileSystem(rim, Collections.emptyMap()) : null;
				Stream<Path> files = Files.list((jar != null ? jar.provider().getPath(rim) : Paths.get(rim)).getParent());
				Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
			for (Path f : files.filter(p -> p.toString().endsWith(".sql")).sorted().collect(Collectors.toList())) {
				String script = Files.readAllLines(f).stream().filter(l -> !l.trim().startsWith("--"))
						.collect(Collectors.joining("\n"));
				for (String sql : script.split(";")) {
					if (!sql.trim().isEmpty()) {
						st.execute(sql);
					}
				}
			}
		}
	}
}
