/*
 * Stand-in for the admin console's application server (JBoss for the original): Jetty on
 * 127.0.0.1 with the console's web app at /XDSService (its themes folder also at /themes), the
 * status stand-in at /XDS3, the form of the document applet at /XDSService/CreateDocument, the
 * datasources of the settings bound in JNDI, and the jboss.server.* directories the console
 * reads set to the settings' folder (config) and below the temporary folder (temp, log).
 *
 *   java ... com.lanbelor.console.standin.ConsoleHost <config dir> <web app dir>
 *
 * <config dir>/console-host.properties holds (${name:default} takes a system property or
 * environment variable):
 *   http.port=8480
 *   ds.<n>.name=<JNDI name>        ds.<n>.url=<JDBC URL>
 *   system.<n>.url=<service URL>   system.<n>.docDS=<JNDI name>   system.<n>.metaDS=<JNDI name>
 *   forward.<n>.path=<context path on this host>   forward.<n>.url=<service URL it stands for>
 * Beside it, the console's own xds_servlet.properties.
 */
package com.lanbelor.console.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

public class ConsoleHost {
	private static final Pattern VAR = Pattern.compile("\\$\\{([^}:]+)(?::([^}]*))?\\}");

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: ConsoleHost <config dir> [<web app dir>]");
			System.exit(1);
		}
		Server server = start(new File(args[0]), args.length > 1 ? new File(args[1]) : null);
		System.out.println("console on http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
				+ "/XDSService/");
		server.join();
	}

	/** Starts Jetty; without a web app dir only the status stand-in runs (port 0: a free port). */
	public static Server start(File configDir, File webapp) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(configDir, "console-host.properties"))) {
			p.load(in);
		}
		System.setProperty("jboss.server.config.dir", configDir.getAbsolutePath());
		File tmp = new File(System.getProperty("java.io.tmpdir"), "xds-console");
		new File(tmp, "log/XDS").mkdirs();
		System.setProperty("jboss.server.temp.dir", tmp.getAbsolutePath());
		System.setProperty("jboss.server.log.dir", new File(tmp, "log").getAbsolutePath());

		for (String n : numbers(p, "ds."))
			ConsoleNaming.bindDataSource(value(p, "ds." + n + ".name"), value(p, "ds." + n + ".url"));
		List<String[]> systems = new ArrayList<>();
		for (String n : numbers(p, "system."))
			systems.add(new String[] { value(p, "system." + n + ".url"), value(p, "system." + n + ".docDS"),
					value(p, "system." + n + ".metaDS") });

		Server server = new Server();
		ServerConnector c = new ServerConnector(server);
		c.setHost("127.0.0.1");
		c.setPort(Integer.parseInt(value(p, "http.port")));
		server.addConnector(c);
		ServletContextHandler status = new ServletContextHandler();
		status.setContextPath("/XDS3");
		// /XDS3?config itself, not redirected to /XDS3/
		status.setAllowNullPathInfo(true);
		status.addServlet(new ServletHolder(new XDS3Status(systems)), "/*");
		List<Handler> handlers = new ArrayList<>();
		handlers.add(status);
		for (String n : numbers(p, "forward.")) {
			ServletContextHandler f = new ServletContextHandler();
			f.setContextPath(value(p, "forward." + n + ".path"));
			f.setAllowNullPathInfo(true);
			f.addServlet(new ServletHolder(new ServiceForward(value(p, "forward." + n + ".url"))), "/*");
			handlers.add(f);
		}
		if (webapp != null) {
			WebAppContext app = new WebAppContext(webapp.getAbsolutePath(), "/XDSService");
			// the console's classes come from the class path of this JVM
			app.setParentLoaderPriority(true);
			// the form of applet.html (Create Document)
			ServletHolder create = new ServletHolder(new CreateDocument());
			create.getRegistration().setMultipartConfig(new MultipartConfigElement(tmp.getAbsolutePath()));
			app.addServlet(create, "/CreateDocument");
			handlers.add(app);
			// the console loads its theme as ../themes/... from its host page /XDSService/XDSService.html
			ContextHandler themes = new ContextHandler("/themes");
			ResourceHandler files = new ResourceHandler();
			files.setResourceBase(new File(webapp, "themes").getAbsolutePath());
			themes.setHandler(files);
			handlers.add(themes);
		}
		HandlerList list = new HandlerList();
		list.setHandlers(handlers.toArray(new Handler[0]));
		server.setHandler(list);
		server.start();
		return server;
	}

	private static TreeSet<String> numbers(Properties p, String prefix) {
		TreeSet<String> n = new TreeSet<>();
		for (String k : p.stringPropertyNames())
			if (k.startsWith(prefix) && k.indexOf('.', prefix.length()) > 0)
				n.add(k.substring(prefix.length(), k.indexOf('.', prefix.length())));
		return n;
	}

	/** The setting with ${name:default} replaced; "" when absent. */
	private static String value(Properties p, String key) {
		Matcher m = VAR.matcher(p.getProperty(key, ""));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = System.getProperty(m.group(1), System.getenv(m.group(1)));
			m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group(2) != null ? m.group(2) : ""));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
