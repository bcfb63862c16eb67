/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the rim:ExternalIdentifier element.
 */
package org.oasis.ebxml.registry.bindings.rim;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "")
@XmlRootElement(name = "ExternalIdentifier")
public class ExternalIdentifier extends ExternalIdentifierType
{
}
