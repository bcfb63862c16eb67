/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * organization a device acts for (representedOrganization); only its ids.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAttribute;

public class Organization
{
	@XmlAttribute
	private String classCode = "ORG";
	@XmlAttribute
	private String determinerCode = "INSTANCE";
	private List<II> id = new ArrayList<>();

	public List<II> getId()
	{
		return id;
	}
}
