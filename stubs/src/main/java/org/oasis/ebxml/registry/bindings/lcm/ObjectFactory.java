/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the lcm ObjectFactory, which also names the package's classes to JAXBContext.
 */
package org.oasis.ebxml.registry.bindings.lcm;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
	public RemoveObjectsRequest createRemoveObjectsRequest()
	{
		return new RemoveObjectsRequest();
	}

	public SubmitObjectsRequest createSubmitObjectsRequest()
	{
		return new SubmitObjectsRequest();
	}
}
