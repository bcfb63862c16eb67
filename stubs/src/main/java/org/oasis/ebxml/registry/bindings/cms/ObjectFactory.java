/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the cms ObjectFactory. No content management class is used; the package only
 * has to be in the JAXBContext path.
 */
package org.oasis.ebxml.registry.bindings.cms;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
}
