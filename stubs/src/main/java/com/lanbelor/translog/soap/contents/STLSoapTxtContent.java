/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A SOAP message written as the text of its envelope, followed by a line per attachment.
 */
package com.lanbelor.translog.soap.contents;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.lanbelor.translog.log.msg.STL;

public class STLSoapTxtContent extends STLSoapBaseContent
{
	public STLSoapTxtContent(SOAPMessage content, String description, boolean isRequest)
	{
		super(content, description, isRequest);
	}

	@Override
	public byte[] write(STL l)
	{
		try
		{
			SOAPMessage msg = (SOAPMessage) content;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(msg.getSOAPPart().getEnvelope()), new StreamResult(out));
			Iterator<?> it = msg.getAttachments();
			while (it.hasNext())
			{
				AttachmentPart a = (AttachmentPart) it.next();
				out.write(("\nattachment " + a.getContentId() + " " + a.getContentType() + " " + a.getSize() + " bytes")
						.getBytes(StandardCharsets.UTF_8));
			}
			return out.toByteArray();
		}
		catch (Exception e)
		{
			l.error("unable to write " + description, e);
			return new byte[0];
		}
	}
}
