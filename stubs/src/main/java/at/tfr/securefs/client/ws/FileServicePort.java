/*
 * Stand-in for the A1 secure file service client (at.tfr.securefs), which no registry serves: a
 * file is written with HTTP PUT and read with GET at <service URL>/<file name>.
 */
package at.tfr.securefs.client.ws;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileServicePort
{
	private final URL url;

	FileServicePort(URL url)
	{
		this.url = url;
	}

	public byte[] read(String name) throws IOException
	{
		HttpURLConnection c = open(name, "GET");
		check(c);
		try (InputStream in = c.getInputStream())
		{
			return in.readAllBytes();
		}
	}

	public void write(String name, byte[] data) throws IOException
	{
		HttpURLConnection c = open(name, "PUT");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream())
		{
			out.write(data);
		}
		check(c);
	}

	private HttpURLConnection open(String name, String method) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url + (name.startsWith("/") ? "" : "/") + name).openConnection();
		c.setRequestMethod(method);
		return c;
	}

	private static void check(HttpURLConnection c) throws IOException
	{
		if (c.getResponseCode() / 100 != 2)
		{
			throw new IOException(c.getRequestMethod() + " " + c.getURL() + ": HTTP " + c.getResponseCode());
		}
	}
}
