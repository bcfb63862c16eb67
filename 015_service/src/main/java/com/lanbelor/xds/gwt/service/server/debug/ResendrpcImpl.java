package com.lanbelor.xds.gwt.service.server.debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Resendrpc;

/**
 * Sends the stored request of a debug entry (<dir>/<date>/<ip>/<prefix>request.txt beside its
 * <prefix>header_<comment>.txt) again to the URL given and answers the response text. The
 * Content-Type comes from the stored header file, else SOAP 1.2.
 */
public class ResendrpcImpl extends RemoteServiceServlet implements Resendrpc {

	/** The arguments are, in the client's order: url, dir, date, ip, file id (the header file). */
	public String resend(String url, String dir, String date, String ip, String fileid) {
		try {
			File base = new File(dir + File.separatorChar + date + File.separatorChar + ip);
			if (!TextrpcImpl._isInside(new File(base, fileid), dir))
				throw new FileNotFoundException(fileid);
			String prefix = fileid.substring(0, fileid.indexOf("header_"));
			byte[] request = Files.readAllBytes(new File(base, prefix + "request.txt").toPath());
			String contentType = "application/soap+xml; charset=UTF-8";
			File header = new File(base, fileid);
			if (header.exists())
				for (String line : Files.readAllLines(header.toPath()))
					if (line.toLowerCase().startsWith("content-type:"))
						contentType = line.substring("content-type:".length()).trim();

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(request);
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream resp = new ByteArrayOutputStream();
			if (in != null)
				try (InputStream i = in) {
					i.transferTo(resp);
				}
			return "HTTP " + status + "\n" + resp.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "Resend error:" + e;
		}
	}
}
