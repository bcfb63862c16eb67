/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the rs:RegistryResponse element.
 */
package org.oasis.ebxml.registry.bindings.rs;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "")
@XmlRootElement(name = "RegistryResponse")
public class RegistryResponse extends RegistryResponseType
{
}
