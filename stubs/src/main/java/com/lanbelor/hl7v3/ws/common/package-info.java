/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: jakarta
 * JAXB classes for the parts of the HL7 v3 messages (namespace urn:hl7-org:v3) that the callers
 * read or write, written by hand from the HL7 v3 normative edition (MCCI, PRPA).
 */
@XmlSchema(namespace = "urn:hl7-org:v3", elementFormDefault = XmlNsForm.QUALIFIED,
		xmlns = @XmlNs(prefix = "", namespaceURI = "urn:hl7-org:v3"))
@XmlAccessorType(XmlAccessType.FIELD)
package com.lanbelor.hl7v3.ws.common;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlNs;
import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
