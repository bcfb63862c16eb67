/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:SlotListType (Slot*), the type of rs:RequestSlotList and
 * rs:ResponseSlotList.
 */
package org.oasis.ebxml.registry.bindings.rim;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SlotListType", propOrder = { "slot" })
public class SlotListType
{
	@XmlElement(name = "Slot", type = Slot.class)
	protected List<SlotType1> slot;
}
