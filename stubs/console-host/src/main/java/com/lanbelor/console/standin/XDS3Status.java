/*
 * Stand-in for the status pages of the XDS web application that the console reads on its own
 * host and port (no part of this project):
 *   /XDS3?config                   the systems of the settings: <system url docDS metaDS/>
 *   /XDS3?error=true|false         the last errors / success messages; the services here keep no
 *                                  such list, so it is empty
 *   /XDS3/...?patidsearch=1[&pattern=p]  the patient ids in the registry database (the metaDS of
 *                                  the first system that has one), <p a="id"/>, filtered by the
 *                                  SQL like pattern p
 */
package com.lanbelor.console.standin;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

public class XDS3Status extends HttpServlet {
	private final List<String[]> systems;

	/** systems: {url, docDS, metaDS} each. */
	public XDS3Status(List<String[]> systems) {
		this.systems = systems;
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/xml; charset=UTF-8");
		PrintWriter out = resp.getWriter();
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (req.getParameter("config") != null) {
			out.println("<config>");
			for (String[] s : systems)
				out.println("<system url=\"" + esc(s[0]) + "\" docDS=\"" + esc(s[1]) + "\" metaDS=\"" + esc(s[2]) + "\"/>");
			out.println("</config>");
		} else if (req.getParameter("error") != null) {
			out.println("<errors/>");
		} else if (req.getParameter("patidsearch") != null) {
			out.println("<patients>");
			try {
				for (String id : patientIds(req.getParameter("pattern")))
					out.println("<p a=\"" + esc(id) + "\"/>");
			} catch (Exception e) {
				throw new IOException(e);
			}
			out.println("</patients>");
		} else {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "config, error or patidsearch expected");
		}
	}

	private java.util.List<String> patientIds(String pattern) throws Exception {
		String ds = null;
		for (String[] s : systems)
			if (ds == null && !s[2].isEmpty())
				ds = s[2];
		if (ds == null)
			throw new IllegalStateException("no system with a metaDS in the settings");
		java.util.List<String> ids = new java.util.ArrayList<>();
		try (Connection c = ((DataSource) new InitialContext().lookup(ds)).getConnection();
				PreparedStatement ps = c.prepareStatement("select distinct value from externalidentifier"
						+ " where identificationScheme = ? and value like ? order by value")) {
			ps.setString(1, "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427");
			ps.setString(2, pattern == null || pattern.isEmpty() ? "%" : pattern);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					ids.add(rs.getString(1));
			}
		}
		return ids;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
