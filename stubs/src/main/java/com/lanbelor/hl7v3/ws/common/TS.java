/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * HL7 v3 point in time (TS), e.g. 20240131120000+0000.
 */
package com.lanbelor.hl7v3.ws.common;

import jakarta.xml.bind.annotation.XmlAttribute;

public class TS
{
	@XmlAttribute
	private String value;

	public TS()
	{
	}

	public TS(String value)
	{
		this.value = value;
	}
}
