/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:IdentifiableType (Slot*, attributes id and home).
 */
package org.oasis.ebxml.registry.bindings.rim;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentifiableType", propOrder = { "slot" })
public class IdentifiableType
{
	@XmlElement(name = "Slot", type = Slot.class)
	protected List<SlotType1> slot;
	@XmlAttribute(name = "id", required = true)
	protected String id;
	@XmlAttribute(name = "home")
	protected String home;

	/** The live list of slots; its items are {@link Slot}s. */
	public List<SlotType1> getSlot()
	{
		if (slot == null)
		{
			slot = new ArrayList<SlotType1>();
		}
		return slot;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String value)
	{
		id = value;
	}

	public String getHome()
	{
		return home;
	}

	public void setHome(String value)
	{
		home = value;
	}
}
