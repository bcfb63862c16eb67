/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: an
 * HTTP request made in-process from raw HTTP/1.1 bytes (request line, headers, blank line, body;
 * CRLF or LF line ends).
 */
package com.lanbelor.susi.http.mocks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import com.lanbelor.susi.http.SusiHttpRq;

public class SusiHttpServletRequestMock implements SusiHttpRq
{
	private final String method;
	private final String uri;
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final byte[] body;

	public SusiHttpServletRequestMock(byte[] raw) throws IOException
	{
		int pos = 0;
		String requestLine = null;
		while (true)
		{
			int eol = indexOf(raw, (byte) '\n', pos);
			int end = eol < 0 ? raw.length : eol;
			String line = new String(raw, pos, end - pos, StandardCharsets.ISO_8859_1);
			if (line.endsWith("\r"))
			{
				line = line.substring(0, line.length() - 1);
			}
			pos = eol < 0 ? raw.length : eol + 1;
			if (requestLine == null)
			{
				requestLine = line;
			}
			else if (line.isEmpty())
			{
				break;
			}
			else
			{
				int c = line.indexOf(':');
				if (c <= 0)
				{
					throw new IOException("bad HTTP header line: " + line);
				}
				headers.putIfAbsent(line.substring(0, c).trim(), line.substring(c + 1).trim());
			}
			if (eol < 0)
			{
				break;
			}
		}
		String[] rl = requestLine == null ? new String[0] : requestLine.split(" ");
		if (rl.length != 3)
		{
			throw new IOException("bad HTTP request line: " + requestLine);
		}
		method = rl[0];
		uri = rl[1];
		String cl = headers.get("Content-Length");
		int len = cl != null ? Integer.parseInt(cl.trim()) : raw.length - pos;
		if (pos + len > raw.length)
		{
			throw new IOException("HTTP body shorter than content-length " + len);
		}
		body = Arrays.copyOfRange(raw, pos, pos + len);
	}

	private static int indexOf(byte[] a, byte b, int from)
	{
		for (int i = from; i < a.length; i++)
		{
			if (a[i] == b)
			{
				return i;
			}
		}
		return -1;
	}

	public String getMethod()
	{
		return method;
	}

	/** The path (and query) of the request line. */
	public String getRequestURI()
	{
		return uri;
	}

	public StringBuffer getRequestURL()
	{
		if (uri.startsWith("http://") || uri.startsWith("https://"))
		{
			return new StringBuffer(uri);
		}
		String host = headers.get("Host");
		return new StringBuffer("http://" + (host != null ? host : "localhost") + uri);
	}

	public String getHeader(String name)
	{
		return headers.get(name);
	}

	public String getContentType()
	{
		return headers.get("Content-Type");
	}

	/** In-process: the caller is this host. */
	public String getRemoteAddr()
	{
		return "127.0.0.1";
	}

	public byte[] getBody()
	{
		return body.clone();
	}
}
