/*
 * Stand-in for the maker's XML library (com.lanbelor.xml), which no registry serves: writes a DOM
 * document to a stream as UTF-8 XML with its declaration.
 */
package com.lanbelor.xml.writer;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XmlSerializer
{
	/** Writes the document; a failure of the transformer comes as IOException. */
	public void serialize(Document doc, OutputStream out) throws IOException
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(doc), new StreamResult(out));
		}
		catch (TransformerException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}
}
