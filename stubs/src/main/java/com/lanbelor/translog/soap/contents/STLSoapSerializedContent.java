/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A SOAP message written whole, as it goes over the wire (MIME parts included).
 */
package com.lanbelor.translog.soap.contents;

import java.io.ByteArrayOutputStream;

import javax.xml.soap.SOAPMessage;

import com.lanbelor.translog.log.msg.STL;

public class STLSoapSerializedContent extends STLSoapBaseContent
{
	public STLSoapSerializedContent(SOAPMessage content, String description, boolean isRequest)
	{
		super(content, description, isRequest);
	}

	@Override
	public byte[] write(STL l)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((SOAPMessage) content).writeTo(out);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			l.error("unable to write " + description, e);
			return new byte[0];
		}
	}
}
