/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: package settings for ebRIM 3.0, written by hand after the OASIS rim.xsd.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", elementFormDefault = XmlNsForm.QUALIFIED,
		xmlns = @XmlNs(prefix = "rim", namespaceURI = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0"))
package org.oasis.ebxml.registry.bindings.rim;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
