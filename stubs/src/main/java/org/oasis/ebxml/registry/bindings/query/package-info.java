/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: package settings for ebRS 3.0 query requests and responses, written by hand after the OASIS query.xsd.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0", elementFormDefault = XmlNsForm.QUALIFIED,
		xmlns = @XmlNs(prefix = "query", namespaceURI = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0"))
package org.oasis.ebxml.registry.bindings.query;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
