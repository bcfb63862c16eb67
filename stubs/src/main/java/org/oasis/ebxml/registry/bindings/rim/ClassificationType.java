/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:ClassificationType (attributes classificationScheme,
 * classifiedObject, classificationNode and nodeRepresentation).
 */
package org.oasis.ebxml.registry.bindings.rim;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClassificationType")
public class ClassificationType extends RegistryObjectType
{
	@XmlAttribute(name = "classificationScheme")
	protected String classificationScheme;
	@XmlAttribute(name = "classifiedObject", required = true)
	protected String classifiedObject;
	@XmlAttribute(name = "classificationNode")
	protected String classificationNode;
	@XmlAttribute(name = "nodeRepresentation")
	protected String nodeRepresentation;

	public String getClassificationScheme()
	{
		return classificationScheme;
	}

	public void setClassificationScheme(String value)
	{
		classificationScheme = value;
	}

	public String getClassifiedObject()
	{
		return classifiedObject;
	}

	public void setClassifiedObject(String value)
	{
		classifiedObject = value;
	}

	public String getClassificationNode()
	{
		return classificationNode;
	}

	public void setClassificationNode(String value)
	{
		classificationNode = value;
	}

	public String getNodeRepresentation()
	{
		return nodeRepresentation;
	}

	public void setNodeRepresentation(String value)
	{
		nodeRepresentation = value;
	}
}
