/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rs:RegistryRequestType (RequestSlotList?, attributes id and comment).
 */
package org.oasis.ebxml.registry.bindings.rs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.oasis.ebxml.registry.bindings.rim.SlotListType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegistryRequestType", propOrder = { "requestSlotList" })
public class RegistryRequestType
{
	@XmlElement(name = "RequestSlotList")
	protected SlotListType requestSlotList;
	@XmlAttribute(name = "id")
	protected String id;
	@XmlAttribute(name = "comment")
	protected String comment;
}
