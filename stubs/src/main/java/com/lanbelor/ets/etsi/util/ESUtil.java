/*
 * Stand-in for the maker's electronic-signature library (com.lanbelor.ets), which no registry
 * serves: a signature token as the XDS metadata carries it, GZIP-compressed and Base64-encoded.
 */
package com.lanbelor.ets.etsi.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.lanbelor.translog.log.msg.STL;

public class ESUtil
{
	public byte[] readCompressedTokenBase64(String token, STL stl) throws IOException
	{
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(token.trim()))))
		{
			byte[] b = in.readAllBytes();
			stl.debug("token read: " + b.length + " bytes");
			return b;
		}
	}

	public String writeTokenCompressedAndBase64(byte[] token, STL stl) throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bout))
		{
			out.write(token);
		}
		stl.debug("token written: " + token.length + " bytes");
		return Base64.getEncoder().encodeToString(bout.toByteArray());
	}
}
