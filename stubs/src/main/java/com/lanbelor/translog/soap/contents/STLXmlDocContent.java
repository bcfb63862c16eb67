/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * An XML document written as text.
 */
package com.lanbelor.translog.soap.contents;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;

public class STLXmlDocContent extends STLContent
{
	public STLXmlDocContent(Document content, String description)
	{
		super(content, description);
	}

	@Override
	public byte[] write(STL l)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource((Document) content), new StreamResult(out));
			return out.toByteArray();
		}
		catch (Exception e)
		{
			l.error("unable to write " + description, e);
			return new byte[0];
		}
	}
}
