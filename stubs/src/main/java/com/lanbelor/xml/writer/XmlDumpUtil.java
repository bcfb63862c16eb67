/*
 * Stand-in for the maker's XML library (com.lanbelor.xml), which no registry serves: writes DOM
 * nodes as XML text or UTF-8 bytes.
 */
package com.lanbelor.xml.writer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class XmlDumpUtil
{
	private XmlDumpUtil()
	{
	}

	public static String elemToString(Element elem) throws Exception
	{
		return new String(elemToByteATransformer(elem, true), StandardCharsets.UTF_8);
	}

	public static byte[] elemToByteATransformer(Element elem, boolean omitXmlDeclaration) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXmlDeclaration ? "yes" : "no");
		t.transform(new DOMSource(elem), new StreamResult(out));
		return out.toByteArray();
	}

	/** The element as UTF-8 bytes, without an XML declaration. */
	public static byte[] elemToByteA(Element elem) throws Exception
	{
		return elemToByteATransformer(elem, true);
	}

	/** The element as text, without an XML declaration. */
	public static String xmlToString(Element elem) throws Exception
	{
		return elemToString(elem);
	}

	/** The document as text, with an XML declaration. */
	public static String xmlToString(Document doc) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.transform(new DOMSource(doc), new StreamResult(out));
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
