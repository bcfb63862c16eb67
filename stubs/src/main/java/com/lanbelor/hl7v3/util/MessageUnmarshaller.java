/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: reads
 * an HL7 v3 message element into its message object.
 */
package com.lanbelor.hl7v3.util;

import jakarta.xml.bind.JAXBException;

import org.w3c.dom.Element;

import com.lanbelor.hl7v3.ws.interfaces.Message;

public final class MessageUnmarshaller
{
	private MessageUnmarshaller()
	{
	}

	/** The message the element holds; JAXBException for an element that is no known message. */
	public static Message unmarshall(Element message) throws JAXBException
	{
		Object o = MarshallerProvider.getPixManagerUnmarshaller().unmarshal(message);
		if (!(o instanceof Message))
		{
			throw new JAXBException("Not an HL7 v3 message: " + message.getLocalName());
		}
		return (Message) o;
	}
}
