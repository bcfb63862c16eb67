/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.lannorio.ebxml.registry.bindings), which no
 * registry serves: the query:AdhocQueryRequest element (ResponseOption, rim:AdhocQuery,
 * attributes federated, federation, startIndex and maxResults).
 */
package org.lannorio.ebxml.registry.bindings.query;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.lannorio.ebxml.registry.bindings.rim.AdhocQuery;
import org.lannorio.ebxml.registry.bindings.rim.AdhocQueryType;
import org.lannorio.ebxml.registry.bindings.rs.RegistryRequestType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "responseOption", "adhocQuery" })
@XmlRootElement(name = "AdhocQueryRequest")
public class AdhocQueryRequest extends RegistryRequestType
{
	@XmlElement(name = "ResponseOption", required = true, type = ResponseOption.class)
	protected ResponseOptionType responseOption;
	@XmlElement(name = "AdhocQuery", namespace = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", required = true, type = AdhocQuery.class)
	protected AdhocQueryType adhocQuery;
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

	public void setResponseOption(ResponseOptionType value)
	{
		responseOption = value;
	}

	public AdhocQueryType getAdhocQuery()
	{
		return adhocQuery;
	}

	public void setAdhocQuery(AdhocQueryType value)
	{
		adhocQuery = value;
	}

	/** The federated attribute, false when absent. */
	public boolean isFederated()
	{
		return federated != null && federated;
	}

	public void setFederated(Boolean value)
	{
		federated = value;
	}

	public String getFederation()
	{
		return federation;
	}

	public void setFederation(String value)
	{
		federation = value;
	}

	/** The startIndex attribute, 0 when absent. */
	public BigInteger getStartIndex()
	{
		return startIndex == null ? BigInteger.ZERO : startIndex;
	}

	public void setStartIndex(BigInteger value)
	{
		startIndex = value;
	}

	/** The maxResults attribute, -1 (no limit) when absent. */
	public BigInteger getMaxResults()
	{
		return maxResults == null ? BigInteger.ONE.negate() : maxResults;
	}

	public void setMaxResults(BigInteger value)
	{
		maxResults = value;
	}
}
