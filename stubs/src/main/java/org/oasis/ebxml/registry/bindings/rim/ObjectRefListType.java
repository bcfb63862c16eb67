/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:ObjectRefListType (ObjectRef*).
 */
package org.oasis.ebxml.registry.bindings.rim;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ObjectRefListType", propOrder = { "objectRef" })
public class ObjectRefListType
{
	@XmlElement(name = "ObjectRef", type = ObjectRef.class)
	protected List<ObjectRefType> objectRef;

	/** The live list of references; its items are {@link ObjectRef}s. */
	public List<ObjectRefType> getObjectRef()
	{
		if (objectRef == null)
		{
			objectRef = new ArrayList<ObjectRefType>();
		}
		return objectRef;
	}
}
