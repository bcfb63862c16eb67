/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the values of query:ResponseOption/@returnType.
 */
package org.oasis.ebxml.registry.bindings.query;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ReturnType")
@XmlEnum
public enum ReturnType
{
	@XmlEnumValue("ObjectRef")
	OBJECT_REF("ObjectRef"),
	@XmlEnumValue("RegistryObject")
	REGISTRY_OBJECT("RegistryObject"),
	@XmlEnumValue("LeafClass")
	LEAF_CLASS("LeafClass"),
	@XmlEnumValue("LeafClassWithRepositoryItem")
	LEAF_CLASS_WITH_REPOSITORY_ITEM("LeafClassWithRepositoryItem");

	private final String value;

	ReturnType(String v)
	{
		value = v;
	}

	/** The XML value, for example LeafClass. */
	public String value()
	{
		return value;
	}

	public static ReturnType fromValue(String v)
	{
		for (ReturnType c : values())
		{
			if (c.value.equals(v))
			{
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
