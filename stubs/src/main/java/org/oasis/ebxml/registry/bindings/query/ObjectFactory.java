/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the query ObjectFactory, which also names the package's classes to JAXBContext.
 */
package org.oasis.ebxml.registry.bindings.query;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
	public AdhocQueryRequest createAdhocQueryRequest()
	{
		return new AdhocQueryRequest();
	}

	public AdhocQueryResponse createAdhocQueryResponse()
	{
		return new AdhocQueryResponse();
	}

	public ResponseOption createResponseOption()
	{
		return new ResponseOption();
	}

	public ResponseOptionType createResponseOptionType()
	{
		return new ResponseOptionType();
	}
}
