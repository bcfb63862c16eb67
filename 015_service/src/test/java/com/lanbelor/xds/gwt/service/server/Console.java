package com.lanbelor.xds.gwt.service.server;

import com.google.gwt.user.server.rpc.AbstractRemoteServiceServlet;
import com.lanbelor.console.standin.ConsoleHost;
import com.lanbelor.xds.dsubdaemon.DsubHosts;
import com.lanbelor.xds.registry.RegistryHost;
import com.lanbelor.xds.repository.ConsoleServices;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * What the console's servlets find around them in the tests: the registry and repository
 * (ConsoleServices), the DSUB broker and notify daemon on the registry's database (011's DsubHosts,
 * the daemon run by its runDaemon()), the host stand-in with the status endpoint /XDS3, the JNDI datasources of both
 * databases and the broker on the host's own port (/XdsDsub, passed on), the console's compiled web app (target/webapp, classes from the test class path), the
 * console's settings (xds_servlet.properties: user admin/secret, the
 * repository URL for its unique id), and a request on the host's port for the servlet methods
 * that ask for it.
 */
public final class Console {
	public static final String PATIENT_DOMAIN = "1.2.40.0.99.15";
	public static final String PATIENT = "4711^^^&" + PATIENT_DOMAIN + "&ISO";
	static final String REG_DS = "java:/XdsRegistryDS";
	private static Server host;
	private static Path dir;

	private Console() {
	}

	public static synchronized int port() throws Exception {
		if (host == null) {
			dir = Files.createTempDirectory("xds-console-test");
			int port = RegistryHost.freePort();
			// registry and repository first (the registry's removeUrl takes the repository's port)
			ConsoleServices.registryUrl();
			DsubHosts.services();
			Files.writeString(dir.resolve("console-host.properties"), "http.port=" + port + "\n"
					+ "ds.1.name=" + REG_DS + "\nds.1.url=" + ConsoleServices.jdbcUrl(false) + "\n"
					+ "ds.2.name=java:/XdsRepositoryDS\nds.2.url=" + ConsoleServices.jdbcUrl(true) + "\n"
					+ "system.1.url=" + ConsoleServices.registryUrl() + "\nsystem.1.metaDS=" + REG_DS + "\n"
					+ "system.2.url=" + ConsoleServices.repositoryUrl() + "\nsystem.2.docDS=java:/XdsRepositoryDS\n"
					+ "system.3.url=http://127.0.0.1:" + port + "/XdsDsub\nsystem.3.metaDS=" + REG_DS + "\n"
					+ "forward.1.path=/XdsDsub\nforward.1.url=" + DsubHosts.brokerUrl() + "\n");
			Files.writeString(dir.resolve("xds_servlet.properties"), "console_user=admin\nconsole_password=secret\nconfirm_password=rr\n"
					+ "repuid_" + ConsoleServices.REP_UID + "=" + ConsoleServices.repositoryUrl() + "\n");
			host = ConsoleHost.start(dir.toFile(), new File("target/webapp"));
		}
		return ((ServerConnector) host.getConnectors()[0]).getLocalPort();
	}

	/** The DSUB broker as the status endpoint lists it: on the console's own port. */
	public static String brokerUrl() throws Exception {
		return "http://127.0.0.1:" + port() + "/XdsDsub";
	}

	/** The body of a GET of a path below the console's module base URL. */
	public static String get(String path) throws Exception {
		java.net.URL u = new java.net.URL("http://127.0.0.1:" + port() + "/XDSService/com.lanbelor.xds.gwt.service.XDSService/" + path);
		try (java.io.InputStream in = u.openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** The servlet, with a request on the host's port as the current one (getThreadLocalRequest). */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractRemoteServiceServlet> T servlet(T servlet) throws Exception {
		int port = port();
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(Console.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					if (m.getName().equals("getLocalPort"))
						return port;
					if (m.getName().equals("getRequestURL"))
						return new StringBuffer("http://127.0.0.1:" + port + "/XDSService/");
					throw new UnsupportedOperationException(m.getName());
				});
		Field f = AbstractRemoteServiceServlet.class.getDeclaredField("perThreadRequest");
		f.setAccessible(true);
		ThreadLocal<HttpServletRequest> t = new ThreadLocal<HttpServletRequest>();
		t.set(req);
		f.set(servlet, t);
		return servlet;
	}
}
