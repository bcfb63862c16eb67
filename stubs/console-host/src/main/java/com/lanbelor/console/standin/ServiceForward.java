/*
 * Stand-in for the XDS services that ran in the console's own application server (JBoss for the
 * original), on the console's host and port: a context of the console host that passes each
 * request on to the service at its own address (forward.<n>.path / forward.<n>.url of the
 * settings) and hands back its answer. The console builds the address of its notifications
 * (Subscribesrv) from the protocol and port of the DSUB broker's URL it subscribes at, so that URL
 * has to be on the console's port.
 */
package com.lanbelor.console.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceForward extends HttpServlet {
	private final String target;

	/** target: the service's URL that this context's path stands for. */
	public ServiceForward(String target) {
		this.target = target;
	}

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String url = target + req.getRequestURI().substring(req.getContextPath().length())
				+ (req.getQueryString() != null ? "?" + req.getQueryString() : "");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(req.getMethod());
		if (req.getContentType() != null)
			c.setRequestProperty("Content-Type", req.getContentType());
		if (req.getHeader("SOAPAction") != null)
			c.setRequestProperty("SOAPAction", req.getHeader("SOAPAction"));
		if ("POST".equals(req.getMethod())) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				req.getInputStream().transferTo(out);
			}
		}
		resp.setStatus(c.getResponseCode());
		if (c.getContentType() != null)
			resp.setContentType(c.getContentType());
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		if (in != null)
			try (in) {
				in.transferTo(resp.getOutputStream());
			}
	}
}
