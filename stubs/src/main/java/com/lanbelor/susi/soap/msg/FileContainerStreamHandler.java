/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * folder into which SusiSoapClient streams a big reply (file named after the id) before reading
 * it, instead of holding the raw reply in memory.
 */
package com.lanbelor.susi.soap.msg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileContainerStreamHandler
{
	private final File dir;
	private String id;
	private Long size;

	public FileContainerStreamHandler(File dir)
	{
		this.dir = dir;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	/** The expected size in bytes (informational). */
	public void setSize(Long size)
	{
		this.size = size;
	}

	public Long getSize()
	{
		return size;
	}

	/** A new file in the folder for the reply. */
	public Path newFile() throws IOException
	{
		Files.createDirectories(dir.toPath());
		String name = (id != null ? id.replaceAll("[^A-Za-z0-9._-]", "_") : "reply") + "-";
		return Files.createTempFile(dir.toPath(), name, ".mime");
	}
}
