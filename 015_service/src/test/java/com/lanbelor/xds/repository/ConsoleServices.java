package com.lanbelor.xds.repository;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The registry and repository of 010's tests (RepositoryHost, started once per test run) for the
 * console's tests: their URLs, databases and a provide-and-register of a patient's submission.
 */
public final class ConsoleServices {
	public static final String REP_UID = RepositoryHost.REP_UID;
	public static final String SUCCESS = RepositoryHost.SUCCESS;

	private ConsoleServices() {
	}

	public static String registryUrl() throws Exception {
		RepositoryHost.repository();
		return System.getProperty("xds.registry.url");
	}

	public static String repositoryUrl() throws Exception {
		return "http://127.0.0.1:" + RepositoryHost.repository().httpPort() + "/XdsRepository";
	}

	/** JDBC URL of the registry's (rep false) or the repository's database. */
	public static String jdbcUrl(boolean rep) throws Exception {
		RepositoryHost.repository();
		return System.getProperty(rep ? "xds.repository.jdbc.url" : "xds.jdbc.url");
	}

	/**
	 * Provides submission n (document unique ids 1.2.40.0.99.1.3.n.1 text, .2 binary) for patient
	 * 4711 of the assigning authority domain; the status of the answer and its error codes.
	 */
	public static String provide(String n, String domain, String text) throws Exception {
		return provide(n, domain, text, "binary".getBytes(StandardCharsets.UTF_8));
	}

	/** As above, with the bytes of the binary document (.2). */
	public static String provide(String n, String domain, String text, byte[] binary) throws Exception {
		org.w3c.dom.Element rsp = RepositoryHost.provide(RepositoryHost.PROVIDE, n, text, binary,
				"&amp;1.2.40.0.99.1&amp;ISO", "&amp;" + domain + "&amp;ISO");
		return rsp.getAttribute("status") + RepositoryHost.errorCodes(rsp);
	}

	public static List<String> rows(boolean rep, String sql, String... params) throws Exception {
		return RepositoryHost.rows(rep, sql, params);
	}
}
