package com.lanbelor.xds.source;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.susi.standin.SusiHost;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.soap.SOAPConstants;

import org.junit.jupiter.api.Assumptions;

/**
 * The registry and the repository of these tests, each started once per run from its shipped
 * configuration (004's XdsRegistry.xml, 010's XdsRepository.xml) on free ports, as 004's and 010's
 * tests do: the registry on the test database named by XDS_TEST_JDBC_URL (008's DDL), the
 * repository on the same name with "_rep" (010's DDL), both recreated. Tests that need them are
 * skipped without that URL.
 */
final class XdsServers {

	private static final Pattern URL_DB = Pattern.compile("^(jdbc:[a-z]+://[^/]+/)(\\w+)(.*)$");
	private static SusiHost registry;
	private static SusiHost repository;

	private XdsServers() {
	}

	static synchronized SoapEndpoint registry() throws Exception {
		if (registry == null) {
			String url = jdbcUrl();
			recreateDatabase(url, "/sql/xdsreg-rim.sql");
			System.setProperty("xds.jdbc.url", url);
			System.setProperty("xds.registry.http.port", String.valueOf(freePort()));
			System.setProperty("xds.registry.mllp.port", String.valueOf(freePort()));
			registry = SusiHost.start(config("/XdsRegistry.xml"));
			Runtime.getRuntime().addShutdownHook(new Thread(registry::stop));
		}
		return new SoapEndpoint("http://127.0.0.1:" + registry.httpPort() + "/XdsRegistry", SOAPConstants.SOAP_1_2_PROTOCOL);
	}

	static synchronized SoapEndpoint repository() throws Exception {
		SoapEndpoint registryEndpoint = registry();
		if (repository == null) {
			Matcher m = URL_DB.matcher(jdbcUrl());
			Assumptions.assumeTrue(m.matches(), "XDS_TEST_JDBC_URL must name a database");
			String url = m.group(1) + m.group(2) + "_rep" + m.group(3);
			recreateDatabase(url, "/sql/xdsrep.sql");
			System.setProperty("xds.repository.jdbc.url", url);
			System.setProperty("xds.repository.http.port", String.valueOf(freePort()));
			System.setProperty("xds.registry.url", registryEndpoint.getEndpoint());
			repository = SusiHost.start(config("/XdsRepository.xml"));
			Runtime.getRuntime().addShutdownHook(new Thread(repository::stop));
		}
		return new SoapEndpoint("http://127.0.0.1:" + repository.httpPort() + "/XdsRepository", SOAPConstants.SOAP_1_2_PROTOCOL);
	}

	static String jdbcUrl() {
		String url = System.getenv("XDS_TEST_JDBC_URL");
		url = url != null && !url.isEmpty() ? url : System.getProperty("XDS_TEST_JDBC_URL");
		Assumptions.assumeTrue(url != null && !url.isEmpty(), "XDS_TEST_JDBC_URL is not set: test needs MariaDB");
		return url;
	}

	/** A shipped configuration from the class path, as a file for the host. */
	private static File config(String resource) throws Exception {
		File f = File.createTempFile("xds-config", ".xml");
		f.deleteOnExit();
		try (InputStream in = XdsServers.class.getResourceAsStream(resource)) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Drops and creates the URL's database, then runs the .sql files beside the named one in name order. */
	static void recreateDatabase(String url, String ddl) throws Exception {
		Matcher m = URL_DB.matcher(url);
		if (!m.matches()) {
			throw new IllegalArgumentException("XDS_TEST_JDBC_URL must name a database: " + url);
		}
		try (Connection c = DriverManager.getConnection(m.group(1) + m.group(3)); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + m.group(2));
			st.execute("CREATE DATABASE " + m.group(2));
		}
		URI first = XdsServers.class.getResource(ddl).toURI();
		try (FileSystem jar = first.getScheme().equals("jar") ? FileSystems.newFileSystem(first, Collections.emptyMap()) : null;
				Stream<Path> files = Files.list((jar != null ? jar.provider().getPath(first) : Paths.get(first)).getParent());
				Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
			List<Path> sql = files.filter(p -> p.toString().endsWith(".sql")).sorted().collect(Collectors.toList());
			for (Path f : sql) {
				String script = Files.readAllLines(f).stream().filter(l -> !l.trim().startsWith("--"))
						.collect(Collectors.joining("\n"));
				for (String s : script.split(";")) {
					if (!s.trim().isEmpty()) {
						st.execute(s);
					}
				}
			}
		}
	}
}
