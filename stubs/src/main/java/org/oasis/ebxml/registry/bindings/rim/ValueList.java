/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the rim:ValueList element. It is left out of the JAXB
 * mapping (@XmlTransient), so that a ValueList and a plain ValueListType both marshal as the
 * rim:ValueList of a slot; an unmarshalled slot holds a ValueListType.
 */
package org.oasis.ebxml.registry.bindings.rim;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class ValueList extends ValueListType
{
}
