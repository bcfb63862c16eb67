/*
 * Stand-in for the maker's XML library (com.lanbelor.xml), which no registry serves: reads XML
 * (a file, text, bytes or a stream) into a namespace-aware DOM document.
 */
package com.lanbelor.xml.reader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XmlReader
{
	private static DocumentBuilder builder() throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder();
	}

	public Document read(File file) throws Exception
	{
		return builder().parse(file);
	}

	/** Parses XML text (the callers pass a message they built as a string). */
	public Document read(String xml) throws Exception
	{
		return builder().parse(new InputSource(new StringReader(xml)));
	}

	public Document read(byte[] data) throws Exception
	{
		return read(new ByteArrayInputStream(data));
	}

	public Document read(InputStream in) throws Exception
	{
		return builder().parse(in);
	}

	/** A new document holding a copy of the element. */
	public Document read(Element elem) throws Exception
	{
		Document doc = builder().newDocument();
		doc.appendChild(doc.importNode(elem, true));
		return doc;
	}
}
