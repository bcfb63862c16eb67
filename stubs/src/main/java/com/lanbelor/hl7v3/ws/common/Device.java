/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * sending or receiving device of a message (ids and asAgent).
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAttribute;

public class Device
{
	@XmlAttribute
	private String classCode = "DEV";
	@XmlAttribute
	private String determinerCode = "INSTANCE";
	private List<II> id = new ArrayList<>();
	private Agent asAgent;

	public List<II> getId()
	{
		return id;
	}

	public Agent getAsAgent()
	{
		return asAgent;
	}

	/** A device with that id, acting for the organization with that id when it is not null. */
	public static Device of(II deviceId, II organizationId)
	{
		Device d = new Device();
		if (deviceId != null)
		{
			d.id.add(II.copyOf(deviceId));
		}
		if (organizationId != null)
		{
			Organization o = new Organization();
			o.getId().add(II.copyOf(organizationId));
			d.asAgent = new Agent();
			d.asAgent.setRepresentedOrganization(o);
		}
		return d;
	}
}
