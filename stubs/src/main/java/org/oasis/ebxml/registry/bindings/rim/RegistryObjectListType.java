/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:RegistryObjectListType, a list of rim:Identifiable elements
 * (ExtrinsicObject, RegistryPackage, Association, Classification, ExternalIdentifier, ObjectRef,
 * AdhocQuery).
 */
package org.oasis.ebxml.registry.bindings.rim;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegistryObjectListType", propOrder = { "identifiable" })
public class RegistryObjectListType
{
	@XmlElementRef
	protected List<IdentifiableType> identifiable;

	/**
	 * The live list of objects in document order. Its items are the element classes
	 * ({@link ExtrinsicObject}, {@link Association}, ...), and only those can be added.
	 */
	public List<IdentifiableType> getIdentifiable()
	{
		if (identifiable == null)
		{
			identifiable = new ArrayList<IdentifiableType>();
		}
		return identifiable;
	}
}
