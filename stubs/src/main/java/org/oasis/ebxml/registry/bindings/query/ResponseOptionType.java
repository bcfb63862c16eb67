/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: query:ResponseOptionType (attributes returnType and
 * returnComposedObjects).
 */
package org.oasis.ebxml.registry.bindings.query;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseOptionType")
public class ResponseOptionType
{
	@XmlAttribute(name = "returnType")
	protected ReturnType returnType;
	@XmlAttribute(name = "returnComposedObjects")
	protected Boolean returnComposedObjects;

	/** The returnType attribute, or the schema default RegistryObject when absent. */
	public ReturnType getReturnType()
	{
		return returnType == null ? ReturnType.REGISTRY_OBJECT : returnType;
	}

	public void setReturnType(ReturnType value)
	{
		returnType = value;
	}

	/** The returnComposedObjects attribute, false when absent. */
	public boolean isReturnComposedObjects()
	{
		return returnComposedObjects != null && returnComposedObjects;
	}

	public void setReturnComposedObjects(Boolean value)
	{
		returnComposedObjects = value;
	}
}
