/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the rs ObjectFactory, which also names the package's classes to JAXBContext.
 */
package org.oasis.ebxml.registry.bindings.rs;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
	public RegistryError createRegistryError()
	{
		return new RegistryError();
	}

	public RegistryErrorList createRegistryErrorList()
	{
		return new RegistryErrorList();
	}

	public RegistryRequestType createRegistryRequestType()
	{
		return new RegistryRequestType();
	}

	public RegistryResponse createRegistryResponse()
	{
		return new RegistryResponse();
	}

	public RegistryResponseType createRegistryResponseType()
	{
		return new RegistryResponseType();
	}
}
