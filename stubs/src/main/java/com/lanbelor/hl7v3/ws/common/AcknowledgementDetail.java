/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: one
 * detail of an acknowledgement (typeCode E, W or I; code, text and location of the problem).
 */
package com.lanbelor.hl7v3.ws.common;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "code", "text", "location" })
public class AcknowledgementDetail
{
	@XmlAttribute
	private String typeCode;
	private CE code;
	private String text;
	private String location;

	public void setTypeCode(String typeCode)
	{
		this.typeCode = typeCode;
	}

	public void setCode(CE code)
	{
		this.code = code;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}
}
