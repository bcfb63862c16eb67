/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the query:ResponseOption element.
 */
package org.oasis.ebxml.registry.bindings.query;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "")
@XmlRootElement(name = "ResponseOption")
public class ResponseOption extends ResponseOptionType
{
}
