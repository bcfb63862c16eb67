/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the lcm:RemoveObjectsRequest element (rim:AdhocQuery?,
 * rim:ObjectRefList?, attribute deletionScope).
 */
package org.oasis.ebxml.registry.bindings.lcm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.oasis.ebxml.registry.bindings.rim.AdhocQuery;
import org.oasis.ebxml.registry.bindings.rim.AdhocQueryType;
import org.oasis.ebxml.registry.bindings.rim.ObjectRefListType;
import org.oasis.ebxml.registry.bindings.rs.RegistryRequestType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "adhocQuery", "objectRefList" })
@XmlRootElement(name = "RemoveObjectsRequest")
public class RemoveObjectsRequest extends RegistryRequestType
{
	@XmlElement(name = "AdhocQuery", namespace = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", type = AdhocQuery.class)
	protected AdhocQueryType adhocQuery;
	@XmlElement(name = "ObjectRefList", namespace = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0")
	protected ObjectRefListType objectRefList;
	// This stub has no getter or setter for deletionScope, so the attribute is filled by
	// unmarshalling but not exposed. The generated class has getDeletionScope and
	// setDeletionScope.
	@XmlAttribute(name = "deletionScope")
	protected String deletionScope;

	public AdhocQueryType getAdhocQuery()
	{
		return adhocQuery;
	}

	public ObjectRefListType getObjectRefList()
	{
		return objectRefList;
	}
}
