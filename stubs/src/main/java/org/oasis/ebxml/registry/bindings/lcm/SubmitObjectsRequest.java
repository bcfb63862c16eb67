/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the lcm:SubmitObjectsRequest element (rim:RegistryObjectList).
 */
package org.oasis.ebxml.registry.bindings.lcm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType;
import org.oasis.ebxml.registry.bindings.rs.RegistryRequestType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "registryObjectList" })
@XmlRootElement(name = "SubmitObjectsRequest")
public class SubmitObjectsRequest extends RegistryRequestType
{
	@XmlElement(name = "RegistryObjectList", namespace = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", required = true)
	protected RegistryObjectListType registryObjectList;

	// This stub has no setter, so the list is filled by unmarshalling. The generated class also
	// has setRegistryObjectList.
	public RegistryObjectListType getRegistryObjectList()
	{
		return registryObjectList;
	}
}
