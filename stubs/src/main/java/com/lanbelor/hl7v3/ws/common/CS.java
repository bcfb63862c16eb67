/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * HL7 v3 simple coded value (CS).
 */
package com.lanbelor.hl7v3.ws.common;

import jakarta.xml.bind.annotation.XmlAttribute;

public class CS
{
	@XmlAttribute
	private String code;

	public CS()
	{
	}

	public CS(String code)
	{
		this.code = code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}
}
