/*
 * Stand-in for the maker's electronic-signature library (com.lanbelor.ets), which no registry
 * serves: reads an ASiC-S container (as AsicSWriterStream writes it, java.util.zip): the signed
 * document, and the signature from META-INF/signature*.
 */
package com.lanbelor.ets.etsi.asic.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.lanbelor.translog.log.msg.STL;

public class AsicSReaderStream
{
	private byte[] signature;

	/** The signed document; reads the container to its end and closes in. */
	public InputStream getSignedDataInputStream(InputStream in, STL stl) throws IOException
	{
		byte[] doc = null;
		try (ZipInputStream zip = new ZipInputStream(in))
		{
			for (ZipEntry e; (e = zip.getNextEntry()) != null;)
			{
				String name = e.getName();
				if (name.equals("mimetype"))
				{
					String mt = new String(zip.readAllBytes(), StandardCharsets.US_ASCII);
					if (!mt.equals(AsicSWriterStream.MIMETYPE))
					{
						throw new IOException("no ASiC-S container: mimetype " + mt);
					}
				}
				else if (name.startsWith("META-INF/signature"))
				{
					signature = zip.readAllBytes();
				}
				else if (!name.startsWith("META-INF/") && !e.isDirectory())
				{
					doc = zip.readAllBytes();
				}
			}
		}
		if (doc == null)
		{
			throw new IOException("ASiC-S container without a document");
		}
		stl.debug("ASiC-S read: " + doc.length + " bytes, signature " + (signature != null ? signature.length : 0) + " bytes");
		return new ByteArrayInputStream(doc);
	}

	/** The signature of the last container read, or null. */
	public byte[] getESignature()
	{
		return signature;
	}
}
