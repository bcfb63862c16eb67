/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rs:RegistryResponseType (ResponseSlotList?, RegistryErrorList?,
 * attributes status and requestId).
 */
package org.oasis.ebxml.registry.bindings.rs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.oasis.ebxml.registry.bindings.rim.SlotListType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegistryResponseType", propOrder = { "responseSlotList", "registryErrorList" })
public class RegistryResponseType
{
	@XmlElement(name = "ResponseSlotList")
	protected SlotListType responseSlotList;
	@XmlElement(name = "RegistryErrorList")
	protected RegistryErrorList registryErrorList;
	@XmlAttribute(name = "status", required = true)
	protected String status;
	@XmlAttribute(name = "requestId")
	protected String requestId;

	public void setRegistryErrorList(RegistryErrorList value)
	{
		registryErrorList = value;
	}

	/** The full status URN, for example urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success. */
	public String getStatus()
	{
		return status;
	}

	public void setStatus(String value)
	{
		status = value;
	}
}
