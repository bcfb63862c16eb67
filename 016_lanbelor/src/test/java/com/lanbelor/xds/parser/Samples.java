package com.lanbelor.xds.parser;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;

/** Loads the sample SOAP 1.2 messages: SOAPExamples/ of the part, or test resources. */
public final class Samples
{
	public static final STL STL = new STLSysOut();

	private Samples()
	{
	}

	/** A file of 016_lanbelor/SOAPExamples (the tests run in 016_lanbelor). */
	public static SOAPMessage example(String file) throws Exception
	{
		try (InputStream in = new FileInputStream("SOAPExamples/" + file))
		{
			return read(in);
		}
	}

	/** A file of src/test/resources. */
	public static SOAPMessage resource(String file) throws Exception
	{
		try (InputStream in = Samples.class.getResourceAsStream("/" + file))
		{
			return read(in);
		}
	}

	private static SOAPMessage read(InputStream in) throws Exception
	{
		return MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(null, in);
	}

	/** The first element below the SOAP body with this namespace and local name. */
	public static Element first(SOAPMessage msg, String ns, String localName) throws Exception
	{
		return (Element) msg.getSOAPBody().getElementsByTagNameNS(ns, localName).item(0);
	}

	public static void remove(Element e)
	{
		e.getParentNode().removeChild(e);
	}
}
