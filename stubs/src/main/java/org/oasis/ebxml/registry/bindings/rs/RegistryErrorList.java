/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the rs:RegistryErrorList element (RegistryError+, attribute
 * highestSeverity).
 */
package org.oasis.ebxml.registry.bindings.rs;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "registryError" })
@XmlRootElement(name = "RegistryErrorList")
public class RegistryErrorList
{
	@XmlElement(name = "RegistryError", required = true)
	protected List<RegistryError> registryError;
	@XmlAttribute(name = "highestSeverity")
	protected String highestSeverity;

	/** The live list of errors. */
	public List<RegistryError> getRegistryError()
	{
		if (registryError == null)
		{
			registryError = new ArrayList<RegistryError>();
		}
		return registryError;
	}

	public void setHighestSeverity(String value)
	{
		highestSeverity = value;
	}
}
