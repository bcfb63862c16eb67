/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * An XML element written as text.
 */
package com.lanbelor.translog.soap.contents;

import org.w3c.dom.Element;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.xml.writer.XmlDumpUtil;

public class STLXmlElemContent extends STLContent
{
	public STLXmlElemContent(Element content, String description)
	{
		super(content, description);
	}

	@Override
	public byte[] write(STL l)
	{
		try
		{
			return XmlDumpUtil.elemToByteA((Element) content);
		}
		catch (Exception e)
		{
			l.error("unable to write " + description, e);
			return new byte[0];
		}
	}
}
