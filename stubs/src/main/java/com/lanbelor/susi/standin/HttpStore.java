/*
 * Stand-in for an HTTP document store (the repository's store modes HTTP, HCAP, integrated source
 * and the A1 file service reach one over HTTP): PUT stores the request body under its URL (path and
 * query), GET gives it back with the Content-Type it was put with and its Last-Modified, DELETE
 * removes it; 404 for an unknown URL. Files in a folder; on 127.0.0.1 only.
 *   java com.lanbelor.susi.standin.HttpStore [port (8095)] [folder (<java.io.tmpdir>/xds-httpstore)]
 */
package com.lanbelor.susi.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class HttpStore
{
	private final HttpServer server;
	private final Path dir;

	private HttpStore(int port, Path dir) throws IOException
	{
		this.dir = Files.createDirectories(dir);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(SusiHost.HOST), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** A store on this port (0: a free one) keeping its files in dir. */
	public static HttpStore start(int port, Path dir) throws IOException
	{
		return new HttpStore(port, dir);
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try (ex)
		{
			String key = ex.getRequestURI().getRawPath()
					+ (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : "");
			Path f = dir.resolve(URLEncoder.encode(key, StandardCharsets.UTF_8));
			Path type = dir.resolve(f.getFileName() + ".type");
			String m = ex.getRequestMethod();
			if (m.equals("PUT"))
			{
				Files.write(f, ex.getRequestBody().readAllBytes());
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				Files.writeString(type, ct != null ? ct : "application/octet-stream");
				ex.sendResponseHeaders(201, -1);
			}
			else if (!Files.exists(f))
			{
				ex.sendResponseHeaders(m.equals("GET") || m.equals("DELETE") ? 404 : 405, -1);
			}
			else if (m.equals("GET"))
			{
				byte[] b = Files.readAllBytes(f);
				ex.getResponseHeaders().set("Content-Type", Files.readString(type));
				ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
						.format(Files.getLastModifiedTime(f).toInstant().atZone(ZoneOffset.UTC)));
				ex.sendResponseHeaders(200, b.length);
				try (OutputStream out = ex.getResponseBody())
				{
					out.write(b);
				}
			}
			else if (m.equals("DELETE"))
			{
				Files.delete(f);
				Files.deleteIfExists(type);
				ex.sendResponseHeaders(204, -1);
			}
			else
			{
				ex.sendResponseHeaders(405, -1);
			}
		}
	}

	public static void main(String[] args) throws IOException
	{
		HttpStore s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095,
				Paths.get(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/xds-httpstore"));
		System.out.println("HTTP store on http://" + SusiHost.HOST + ":" + s.port() + "/ (files in " + s.dir + ")");
	}
}
