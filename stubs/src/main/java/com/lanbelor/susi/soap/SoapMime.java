/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: SOAP
 * messages to and from HTTP bodies. Without attachments a message is written as
 * application/soap+xml; with them as MTOM (multipart/related, root part application/xop+xml, one
 * part per attachment with its Content-ID). Reading uses SAAJ with the HTTP Content-Type, so a
 * multipart reply keeps its AttachmentParts and its xop:Include elements.
 */
package com.lanbelor.susi.soap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.translog.soap.STLSoapUtil;

public final class SoapMime
{
	public static final String XOP_NS = "http://www.w3.org/2004/08/xop/include";

	/** An HTTP body and its Content-Type. */
	public static final class Payload
	{
		public final byte[] body;
		public final String contentType;

		Payload(byte[] body, String contentType)
		{
			this.body = body;
			this.contentType = contentType;
		}
	}

	private SoapMime()
	{
	}

	/** The Content-ID without angle brackets. */
	public static String bareContentID(String cid)
	{
		return cid == null ? null : cid.replace("<", "").replace(">", "").trim();
	}

	/**
	 * Adds the attachments (null: none). One naming an element (xopNamespace, xopTagName) gets
	 * such an element with its Content-ID as id under the body root, holding an xop:Include (or
	 * the base64 content when inline); the others are referred to by the body already.
	 */
	public static void addAttachments(SOAPMessage msg, List<SoapAttachment> attachments) throws SOAPException, IOException
	{
		if (attachments == null || attachments.isEmpty())
		{
			return;
		}
		Element root = STLSoapUtil.getSingleBodyRootElem(msg, false);
		for (SoapAttachment a : attachments)
		{
			String cid = bareContentID(a.getContentID());
			if (a.getXopNamespace() != null && a.getXopTagName() != null && root != null)
			{
				Element holder = root.getOwnerDocument().createElementNS(a.getXopNamespace(), a.getXopTagName());
				holder.setAttribute("id", cid);
				root.appendChild(holder);
				if (a.isInline())
				{
					holder.setTextContent(Base64.getEncoder().encodeToString(readAll(a.getAttachment().getInputStream())));
					continue;
				}
				Element inc = root.getOwnerDocument().createElementNS(XOP_NS, "xop:Include");
				inc.setAttribute("href", "cid:" + URLEncoder.encode(cid, "UTF-8").replace("+", "%20"));
				holder.appendChild(inc);
			}
			AttachmentPart ap = msg.createAttachmentPart(a.getAttachment());
			if (a.getMimeType() != null)
			{
				ap.setContentType(a.getMimeType());
			}
			ap.setContentId("<" + cid + ">");
			msg.addAttachmentPart(ap);
		}
		msg.saveChanges();
	}

	/** The HTTP body of a message: plain SOAP 1.2, or MTOM when it has attachments. */
	public static Payload write(SOAPMessage msg) throws SOAPException, IOException
	{
		msg.saveChanges();
		if (msg.countAttachments() == 0)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			msg.writeTo(out);
			String[] ct = msg.getMimeHeaders().getHeader("Content-Type");
			return new Payload(out.toByteArray(), ct != null && ct.length > 0 ? ct[0] : "application/soap+xml; charset=utf-8");
		}
		String boundary = "MIMEBoundary_" + UUID.randomUUID().toString().replace("-", "");
		String rootId = "root." + UUID.randomUUID() + "@susi";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeAscii(out, "--" + boundary + "\r\nContent-Type: application/xop+xml; charset=UTF-8; type=\"application/soap+xml\"\r\n"
				+ "Content-Transfer-Encoding: binary\r\nContent-ID: <" + rootId + ">\r\n\r\n");
		try
		{
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(msg.getSOAPPart()), new StreamResult(out));
		}
		catch (Exception e)
		{
			throw new SOAPException("cannot write the SOAP envelope", e);
		}
		Iterator<?> it = msg.getAttachments();
		while (it.hasNext())
		{
			AttachmentPart ap = (AttachmentPart) it.next();
			writeAscii(out, "\r\n--" + boundary + "\r\nContent-Type: " + ap.getContentType()
					+ "\r\nContent-Transfer-Encoding: binary\r\nContent-ID: " + ap.getContentId() + "\r\n\r\n");
			out.write(ap.getRawContentBytes());
		}
		writeAscii(out, "\r\n--" + boundary + "--\r\n");
		return new Payload(out.toByteArray(), "multipart/related; type=\"application/xop+xml\"; boundary=\"" + boundary
				+ "\"; start=\"<" + rootId + ">\"; start-info=\"application/soap+xml\"");
	}

	/** A message read from an HTTP body (SOAP 1.1 or 1.2, plain or multipart/MTOM). */
	public static SOAPMessage read(String contentType, InputStream in) throws SOAPException, IOException
	{
		MimeHeaders mh = new MimeHeaders();
		mh.addHeader("Content-Type", contentType != null ? contentType : "application/soap+xml; charset=utf-8");
		return MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL).createMessage(mh, in);
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		try (InputStream i = in)
		{
			return i.readAllBytes();
		}
	}

	/** Text of a body for error messages (at most 2000 characters). */
	static String preview(byte[] body)
	{
		StringBuilder sb = new StringBuilder();
		try (Reader r = new InputStreamReader(new java.io.ByteArrayInputStream(body), StandardCharsets.UTF_8))
		{
			int c;
			while ((c = r.read()) >= 0 && sb.length() < 2000)
			{
				sb.append((char) c);
			}
		}
		catch (IOException e)
		{
			return "";
		}
		return sb.toString();
	}

	private static void writeAscii(ByteArrayOutputStream out, String s)
	{
		out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
	}
}
