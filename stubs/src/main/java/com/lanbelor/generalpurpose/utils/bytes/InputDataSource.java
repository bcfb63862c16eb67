/*
 * Stand-in for the maker's general-purpose utilities (com.lanbelor.generalpurpose), which no
 * registry serves: a javax.activation data source over the bytes of base64 text, such as an
 * inline XDS document.
 */
package com.lanbelor.generalpurpose.utils.bytes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

import javax.activation.DataSource;

public class InputDataSource implements DataSource
{
	private final byte[] data;
	private final String contentType;

	/** The bytes the base64 text stands for (line breaks allowed), of that content type. */
	public InputDataSource(String base64data, String contentType)
	{
		this.data = Base64.getMimeDecoder().decode(base64data);
		this.contentType = contentType;
	}

	@Override
	public String getContentType()
	{
		return contentType;
	}

	/** A new stream over the bytes on every call. */
	@Override
	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(data);
	}

	@Override
	public String getName()
	{
		return "InputDataSource" + hashCode();
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("InputDataSource is read-only");
	}
}
