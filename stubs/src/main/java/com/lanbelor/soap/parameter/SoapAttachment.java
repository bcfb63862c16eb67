/*
 * Stand-in for the maker's SOAP library (com.lanbelor.soap), which no registry serves: one MIME
 * attachment of a SOAP message (content, MIME type, Content-ID) and, for an MTOM request, the
 * element (namespace and local name) whose id the Content-ID stands for, to hold the xop:Include.
 */
package com.lanbelor.soap.parameter;

import javax.activation.DataHandler;

public class SoapAttachment
{
	private DataHandler attachment;
	private String mimeType;
	private final String contentID;
	private final String xopNamespace;
	private final String xopTagName;
	private final boolean inline;

	public SoapAttachment(DataHandler attachment, String mimeType, String contentID)
	{
		this(attachment, mimeType, contentID, null, null, false);
	}

	/**
	 * An attachment for the element xopNamespace:xopTagName; inline asks for the content as
	 * base64 text in that element instead of an xop:Include and a MIME part.
	 */
	public SoapAttachment(DataHandler attachment, String mimeType, String contentID, String xopNamespace,
			String xopTagName, boolean inline)
	{
		this.attachment = attachment;
		this.mimeType = mimeType;
		this.contentID = contentID;
		this.xopNamespace = xopNamespace;
		this.xopTagName = xopTagName;
		this.inline = inline;
	}

	/** The Content-ID as given, possibly in angle brackets. */
	public String getContentID()
	{
		return contentID;
	}

	public DataHandler getAttachment()
	{
		return attachment;
	}

	public void setAttachment(DataHandler attachment)
	{
		this.attachment = attachment;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public String getXopNamespace()
	{
		return xopNamespace;
	}

	public String getXopTagName()
	{
		return xopTagName;
	}

	public boolean isInline()
	{
		return inline;
	}
}
