/*
 * Stand-in for the A1 secure file service client (at.tfr.securefs), which no registry serves: the
 * service at a URL, whose port reads and writes named files there.
 */
package at.tfr.securefs.client.ws;

import java.net.URL;

public class FileService
{
	private final URL url;

	public FileService(URL url)
	{
		this.url = url;
	}

	public FileServicePort getFileServicePort()
	{
		return new FileServicePort(url);
	}
}
