/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * sender of a message (transmission wrapper), holding its device.
 */
package com.lanbelor.hl7v3.ws.common;

import jakarta.xml.bind.annotation.XmlAttribute;

public class Sender
{
	@XmlAttribute
	private String typeCode = "SND";
	private Device device;

	public Sender()
	{
	}

	public Sender(Device device)
	{
		this.device = device;
	}

	public Device getDevice()
	{
		return device;
	}
}
