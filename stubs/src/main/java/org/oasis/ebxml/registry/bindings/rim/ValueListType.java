/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:ValueListType (Value*).
 */
package org.oasis.ebxml.registry.bindings.rim;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValueListType", propOrder = { "value" })
public class ValueListType
{
	@XmlElement(name = "Value")
	protected List<Value> value;

	/** The live list of values. */
	public List<Value> getValue()
	{
		if (value == null)
		{
			value = new ArrayList<Value>();
		}
		return value;
	}
}
