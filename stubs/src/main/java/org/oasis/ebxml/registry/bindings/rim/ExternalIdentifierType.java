/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:ExternalIdentifierType (attributes registryObject,
 * identificationScheme and value).
 */
package org.oasis.ebxml.registry.bindings.rim;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExternalIdentifierType")
public class ExternalIdentifierType extends RegistryObjectType
{
	@XmlAttribute(name = "registryObject", required = true)
	protected String registryObject;
	@XmlAttribute(name = "identificationScheme", required = true)
	protected String identificationScheme;
	@XmlAttribute(name = "value", required = true)
	protected String value;

	public String getRegistryObject()
	{
		return registryObject;
	}

	public void setRegistryObject(String value)
	{
		registryObject = value;
	}

	public String getIdentificationScheme()
	{
		return identificationScheme;
	}

	public void setIdentificationScheme(String value)
	{
		identificationScheme = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
