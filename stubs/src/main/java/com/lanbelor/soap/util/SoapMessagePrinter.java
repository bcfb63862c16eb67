/*
 * Stand-in for the maker's SOAP library (com.lanbelor.soap), which no registry serves: writes a
 * SOAP message to standard output under a title line.
 */
package com.lanbelor.soap.util;

import java.io.IOException;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public final class SoapMessagePrinter
{
	private static final SoapMessagePrinter INSTANCE = new SoapMessagePrinter();

	private SoapMessagePrinter()
	{
	}

	public static SoapMessagePrinter getInstance()
	{
		return INSTANCE;
	}

	/** Prints "--- name ---", the message as sent (MIME parts included), and a line break. */
	public void printMessage(SOAPMessage message, String name) throws IOException, SOAPException
	{
		synchronized (System.out)
		{
			System.out.println("--- " + name + " ---");
			message.writeTo(System.out);
			System.out.println();
			System.out.flush();
		}
	}
}
