/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:AssociationType1 (attributes associationType, sourceObject and
 * targetObject).
 */
package org.oasis.ebxml.registry.bindings.rim;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssociationType1")
public class AssociationType1 extends RegistryObjectType
{
	@XmlAttribute(name = "associationType", required = true)
	protected String associationType;
	@XmlAttribute(name = "sourceObject", required = true)
	protected String sourceObject;
	@XmlAttribute(name = "targetObject", required = true)
	protected String targetObject;

	public String getAssociationType()
	{
		return associationType;
	}

	public void setAssociationType(String value)
	{
		associationType = value;
	}

	public String getSourceObject()
	{
		return sourceObject;
	}

	public void setSourceObject(String value)
	{
		sourceObject = value;
	}

	public String getTargetObject()
	{
		return targetObject;
	}

	public void setTargetObject(String value)
	{
		targetObject = value;
	}
}
