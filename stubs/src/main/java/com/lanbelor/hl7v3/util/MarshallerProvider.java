/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * jakarta JAXB (un)marshallers of the PIX manager messages (PRPA_IN201301UV02, PRPA_IN201302UV02,
 * PRPA_IN201304UV02 and the acknowledgement MCCI_IN000002UV01).
 */
package com.lanbelor.hl7v3.util;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;

public final class MarshallerProvider
{
	private static JAXBContext pixManagerContext;

	private MarshallerProvider()
	{
	}

	/** The context over the PIX manager messages, made once. */
	public static synchronized JAXBContext getPixManagerContext() throws JAXBException
	{
		if (pixManagerContext == null)
		{
			pixManagerContext = JAXBContext.newInstance(PRPAIN201301UV02.class, PRPAIN201302UV02.class,
					PRPAIN201304UV02.class, MCCIIN000002UV01.class);
		}
		return pixManagerContext;
	}

	/** A new unmarshaller (they are not thread-safe); unknown elements are skipped. */
	public static Unmarshaller getPixManagerUnmarshaller() throws JAXBException
	{
		return getPixManagerContext().createUnmarshaller();
	}

	/** A new marshaller writing UTF-8. */
	public static Marshaller getPixManagerMarshaller() throws JAXBException
	{
		Marshaller m = getPixManagerContext().createMarshaller();
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		return m;
	}
}
