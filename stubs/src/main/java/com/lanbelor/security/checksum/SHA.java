/*
 * Stand-in for the maker's checksum helper (com.lanbelor.security.checksum.SHA), which no registry
 * serves. SHA-1, the hash algorithm of the XDS document entry's hash slot, via
 * java.security.MessageDigest.
 */
package com.lanbelor.security.checksum;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA
{
	private static final String ALGORITHM = "SHA-1";
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public byte[] encode(byte[] data) throws NoSuchAlgorithmException
	{
		return MessageDigest.getInstance(ALGORITHM).digest(data);
	}

	/**
	 * Reads the stream to its end; closing it is left to the caller.
	 */
	public byte[] encode(InputStream in) throws NoSuchAlgorithmException, IOException
	{
		MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
		{
			digest.update(buffer, 0, n);
		}
		return digest.digest();
	}

	/**
	 * Lower-case hex, two digits per byte.
	 */
	public String toHexString(byte[] data)
	{
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
		{
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
