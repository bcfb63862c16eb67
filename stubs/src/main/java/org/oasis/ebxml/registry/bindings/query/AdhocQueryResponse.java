/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the query:AdhocQueryResponse element, an rs:RegistryResponseType with
 * rim:RegistryObjectList and attributes startIndex and totalResultCount.
 */
package org.oasis.ebxml.registry.bindings.query;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.oasis.ebxml.registry.bindings.rim.RegistryObjectListType;
import org.oasis.ebxml.registry.bindings.rs.RegistryResponseType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "registryObjectList" })
@XmlRootElement(name = "AdhocQueryResponse")
public class AdhocQueryResponse extends RegistryResponseType
{
	@XmlElement(name = "RegistryObjectList", namespace = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", required = true)
	protected RegistryObjectListType registryObjectList;
	// This stub has setters but no getters for startIndex and totalResultCount, so the values are
	// read back just when marshalled. The generated class has getters for both.
	@XmlAttribute(name = "startIndex")
	protected BigInteger startIndex;
	@XmlAttribute(name = "totalResultCount")
	protected BigInteger totalResultCount;

	public RegistryObjectListType getRegistryObjectList()
	{
		return registryObjectList;
	}

	public void setRegistryObjectList(RegistryObjectListType value)
	{
		registryObjectList = value;
	}

	public void setStartIndex(BigInteger value)
	{
		startIndex = value;
	}

	public void setTotalResultCount(BigInteger value)
	{
		totalResultCount = value;
	}
}
