/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * An XML document written as text.
 */
package com.lanbelor.translog.soap.contents;

import org.w3c.dom.Document;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.xml.writer.XmlDumpUtil;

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
			return XmlDumpUtil.elemToByteA(((Document) content).getDocumentElement());
		}
		catch (Exception e)
		{
			l.error("unable to write " + description, e);
			return new byte[0];
		}
	}
}
