/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: package settings for ebRS 3.0 life cycle management requests, written by hand after the OASIS lcm.xsd.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0", elementFormDefault = XmlNsForm.QUALIFIED,
		xmlns = @XmlNs(prefix = "lcm", namespaceURI = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0"))
package org.oasis.ebxml.registry.bindings.lcm;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
