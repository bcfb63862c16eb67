/*
 * Stand-in for the Sun StorageTek 5800 (Honeycomb) client, which no registry serves: an archive of
 * immutable objects named by a generated object identifier, kept as files in a local folder: the
 * system property honeycomb.archive.dir (default <java.io.tmpdir>/honeycomb), then <host>_<port>.
 */
package com.sun.honeycomb.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

public class NameValueObjectArchive
{
	private final Path dir;

	public NameValueObjectArchive(String host, int port) throws IOException
	{
		dir = Paths.get(System.getProperty("honeycomb.archive.dir", System.getProperty("java.io.tmpdir") + "/honeycomb"),
				host + "_" + port);
		Files.createDirectories(dir);
	}

	/** Stores the channel's bytes as a new object. */
	public SystemRecord storeObject(ReadableByteChannel data) throws IOException
	{
		ObjectIdentifier oid = new ObjectIdentifier(UUID.randomUUID().toString().replace("-", ""));
		try (FileChannel f = FileChannel.open(file(oid), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE))
		{
			ByteBuffer b = ByteBuffer.allocate(8192);
			while (data.read(b) != -1)
			{
				b.flip();
				while (b.hasRemaining())
				{
					f.write(b);
				}
				b.clear();
			}
		}
		return new SystemRecord(oid);
	}

	/** Writes the object to the channel; its size. */
	public long retrieveObject(ObjectIdentifier oid, WritableByteChannel out) throws IOException
	{
		long n = 0;
		try (FileChannel f = FileChannel.open(file(oid), StandardOpenOption.READ))
		{
			ByteBuffer b = ByteBuffer.allocate(8192);
			while (f.read(b) != -1)
			{
				b.flip();
				while (b.hasRemaining())
				{
					n += out.write(b);
				}
				b.clear();
			}
		}
		return n;
	}

	public void delete(ObjectIdentifier oid) throws IOException
	{
		Files.delete(file(oid));
	}

	private Path file(ObjectIdentifier oid) throws IOException
	{
		if (!oid.toString().matches("[0-9a-f]+"))
		{
			throw new IOException("bad object identifier " + oid);
		}
		return dir.resolve(oid.toString());
	}
}
