/*
 * Stand-in for the maker's electronic-signature library (com.lanbelor.ets), which no registry
 * serves: writes a document to a stream while it counts its bytes and takes its SHA-1 and SHA-256
 * (hex); with a signature, as an ASiC-S container (ETSI EN 319 162 ZIP, java.util.zip): the entry
 * mimetype first and stored, then the document, then META-INF/signature.p7s.
 */
package com.lanbelor.ets.etsi.asic.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.lanbelor.translog.log.msg.STL;

public class AsicSWriterStream
{
	public static final String MIMETYPE = "application/vnd.etsi.asic-s+zip";
	public static final String DOCUMENT_ENTRY = "document";
	public static final String SIGNATURE_ENTRY = "META-INF/signature.p7s";

	private final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
	private final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
	private int size;

	/**
	 * The container of the document (mimeType: the document's own type, logged) and its signature;
	 * the ZIP is finished, out stays open.
	 */
	public AsicSWriterStream(InputStream in, OutputStream out, String mimeType, byte[] signature, int bufferSize,
			int zipLevel, STL stl) throws Exception
	{
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.setLevel(zipLevel);
		byte[] mt = MIMETYPE.getBytes(StandardCharsets.US_ASCII);
		ZipEntry e = new ZipEntry("mimetype");
		e.setMethod(ZipEntry.STORED);
		e.setSize(mt.length);
		CRC32 crc = new CRC32();
		crc.update(mt);
		e.setCrc(crc.getValue());
		zip.putNextEntry(e);
		zip.write(mt);
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry(DOCUMENT_ENTRY));
		copy(in, zip, bufferSize);
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry(SIGNATURE_ENTRY));
		zip.write(signature);
		zip.closeEntry();
		zip.finish();
		stl.debug("ASiC-S written: " + mimeType + ", " + size + " bytes, signature " + signature.length + " bytes");
	}

	/** The document as it is. */
	public AsicSWriterStream(InputStream in, OutputStream out, STL stl) throws Exception
	{
		copy(in, out, 16384);
		stl.debug("document written: " + size + " bytes");
	}

	private void copy(InputStream in, OutputStream out, int bufferSize) throws Exception
	{
		byte[] buf = new byte[bufferSize > 0 ? bufferSize : 16384];
		for (int n; (n = in.read(buf)) != -1;)
		{
			out.write(buf, 0, n);
			sha1.update(buf, 0, n);
			sha256.update(buf, 0, n);
			size += n;
		}
	}

	public int getDocumentFileSize()
	{
		return size;
	}

	public String getSHA1()
	{
		return hex(((MessageDigest) clone(sha1)).digest());
	}

	public String getSHA256()
	{
		return hex(((MessageDigest) clone(sha256)).digest());
	}

	private static Object clone(MessageDigest md)
	{
		try
		{
			return md.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
		{
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
