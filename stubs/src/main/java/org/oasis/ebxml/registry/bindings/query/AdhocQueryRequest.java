/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the query:AdhocQueryRequest element (ResponseOption, rim:AdhocQuery,
 * attributes federated, federation, startIndex and maxResults).
 */
package org.oasis.ebxml.registry.bindings.query;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.oasis.ebxml.registry.bindings.rim.AdhocQuery;
import org.oasis.ebxml.registry.bindings.rim.AdhocQueryType;
import org.oasis.ebxml.registry.bindings.rs.RegistryRequestType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "responseOption", "adhocQuery" })
@XmlRootElement(name = "AdhocQueryRequest")
public class AdhocQueryRequest extends RegistryRequestType
{
	@XmlElement(name = "ResponseOption", required = true, type = ResponseOption.class)
	protected ResponseOptionType responseOption;
	@XmlElement(name = "AdhocQuery", namespace = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", required = true, type = AdhocQuery.class)
	protected AdhocQueryType adhocQuery;
	// This stub gives federated and federation no accessors and gives no field a setter, so they
	// are filled by unmarshalling. The generated class has isFederated, which gives false when
	// absent, and a setter for each property.
	@XmlAttribute(name = "federated")
	protected Boolean federated;
	@XmlAttribute(name = "federation")
	protected String federation;
	@XmlAttribute(name = "startIndex")
	protected BigInteger startIndex;
	@XmlAttribute(name = "maxResults")
	protected BigInteger maxResults;

	public ResponseOptionType getResponseOption()
	{
		return responseOption;
	}

	public AdhocQueryType getAdhocQuery()
	{
		return adhocQuery;
	}

	/** The startIndex attribute, 0 when absent. */
	public BigInteger getStartIndex()
	{
		return startIndex == null ? BigInteger.ZERO : startIndex;
	}

	/** The maxResults attribute, -1 (no limit) when absent. */
	public BigInteger getMaxResults()
	{
		return maxResults == null ? BigInteger.ONE.negate() : maxResults;
	}
}
