package com.lanbelor.xds.test;

import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.persitance.xdsDBConnection;
import com.melvitro.dto.susi.DtoDSService;

import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;

/**
 * The registry database of the 008 tests (and, by the test-jar, the other parts' tests): the MariaDB database named by the JDBC URL in the
 * environment variable (or system property) XDS_TEST_JDBC_URL, e.g.
 * jdbc:mariadb://127.0.0.1:3306/xdstest?user=xds&amp;password=xds. Tests that need it are skipped
 * when it is not set.
 */
public final class RegistryTestDB {

	public static final String JDBC_URL_KEY = "XDS_TEST_JDBC_URL";

	private static final Pattern URL_DB = Pattern.compile("^(jdbc:[a-z]+://[^/]+/)(\\w+)(.*)$");
	private static boolean recreated;

	private RegistryTestDB() {
	}

	/** The JDBC URL, or null when none is configured. */
	public static String jdbcUrl() {
		String url = System.getenv(JDBC_URL_KEY);
		if (url == null || url.isEmpty()) {
			url = System.getProperty(JDBC_URL_KEY);
		}
		return url == null || url.isEmpty() ? null : url;
	}

	/** The JDBC URL; skips the calling test (JUnit assumption) when none is configured. */
	public static String requireJdbcUrl() {
		String url = jdbcUrl();
		Assumptions.assumeTrue(url != null, JDBC_URL_KEY + " is not set: test needs MariaDB");
		return url;
	}

	/**
	 * Drops and creates the database of the URL, then runs every sql/*.sql of the registry
	 * (xdsreg-rim.sql and the others beside it) in name order.
	 */
	public static void recreateDatabase() throws Exception {
		recreateDatabase(requireJdbcUrl(), "/sql/xdsreg-rim.sql");
	}

	/** The test database, recreated (as recreateDatabase()) on the first call of the test run. */
	public static synchronized String database() throws Exception {
		String url = requireJdbcUrl();
		if (!recreated) {
			recreateDatabase();
			recreated = true;
		}
		return url;
	}

	/** The test database's URL with this suffix to the database name (e.g. "_rep"). */
	public static String jdbcUrl(String suffix) {
		String url = requireJdbcUrl();
		Matcher m = URL_DB.matcher(url);
		if (!m.matches()) {
			throw new IllegalArgumentException(JDBC_URL_KEY + " must name a database (letters, digits, _): " + url);
		}
		return m.group(1) + m.group(2) + suffix + m.group(3);
	}

	/**
	 * Drops and creates the database of the URL, then runs the .sql files beside this script of the
	 * class path (in a part's classes or jar) in name order.
	 */
	public static void recreateDatabase(String url, String script) throws Exception {
		Matcher m = URL_DB.matcher(url);
		if (!m.matches()) {
			throw new IllegalArgumentException(JDBC_URL_KEY + " must name a database (letters, digits, _): " + url);
		}
		try (Connection c = DriverManager.getConnection(m.group(1) + m.group(3)); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + m.group(2));
			st.execute("CREATE DATABASE " + m.group(2));
		}
		URL first = RegistryTestDB.class.getResource(script);
		if (first == null) {
			throw new IllegalStateException(script + " not on the class path");
		}
		URI u = first.toURI();
		try (FileSystem jar = u.getScheme().equals("jar") ? FileSystems.newFileSystem(u, Collections.emptyMap()) : null;
				Stream<Path> files = Files.list((jar != null ? jar.provider().getPath(u) : Paths.get(u)).getParent());
				Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
			for (Path f : files.filter(p -> p.toString().endsWith(".sql")).sorted().collect(Collectors.toList())) {
				for (String sql : statements(new String(Files.readAllBytes(f), StandardCharsets.UTF_8))) {
					st.execute(sql);
				}
			}
		}
	}

	/** The statements of a script: -- comment lines dropped, split at ';'. */
	static List<String> statements(String script) {
		StringBuilder sb = new StringBuilder();
		for (String line : script.split("\n")) {
			if (!line.trim().startsWith("--")) {
				sb.append(line).append('\n');
			}
		}
		List<String> l = new ArrayList<String>();
		for (String s : sb.toString().split(";")) {
			if (!s.trim().isEmpty()) {
				l.add(s.trim());
			}
		}
		return l;
	}

	/** A plain connection to the test database (auto-commit), for checks beside the code tested. */
	public static Connection connect() throws Exception {
		return DriverManager.getConnection(requireJdbcUrl());
	}

	/**
	 * An IdentC as a registry handler gets it, without handler configuration (so every setting has
	 * its default): a transaction with a console log, and registry select and modify connections
	 * on the test database.
	 */
	public static IdentC newIdentC() throws Throwable {
		STL stl = new STLSysOut();
		DtoDSService ds = new DtoDSService();
		ds.setAttrVal("jdbcUrl", requireJdbcUrl());
		ds.startService(stl);
		SusiTransactionInstanceImpl trans = new SusiTransactionInstanceImpl();
		trans.init(null, null, stl);
		return new IdentC(trans, null, new xdsDBConnection(ds, ds, stl), stl);
	}
}
