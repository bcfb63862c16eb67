/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:SlotType1 (ValueList, attributes name and slotType).
 */
package org.oasis.ebxml.registry.bindings.rim;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SlotType1", propOrder = { "valueList" })
public class SlotType1
{
	@XmlElement(name = "ValueList", required = true)
	protected ValueListType valueList;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "slotType")
	protected String slotType;

	public ValueListType getValueList()
	{
		return valueList;
	}

	/** Takes a {@link ValueListType} or a {@link ValueList}; both marshal as rim:ValueList. */
	public void setValueList(ValueListType value)
	{
		valueList = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value;
	}

	public String getSlotType()
	{
		return slotType;
	}

	public void setSlotType(String value)
	{
		slotType = value;
	}
}
