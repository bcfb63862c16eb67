/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: a
 * device's asAgent role, pointing at the organization it represents.
 */
package com.lanbelor.hl7v3.ws.common;

import jakarta.xml.bind.annotation.XmlAttribute;

public class Agent
{
	@XmlAttribute
	private String classCode = "AGNT";
	private Organization representedOrganization;

	public Organization getRepresentedOrganization()
	{
		return representedOrganization;
	}

	public void setRepresentedOrganization(Organization representedOrganization)
	{
		this.representedOrganization = representedOrganization;
	}
}
