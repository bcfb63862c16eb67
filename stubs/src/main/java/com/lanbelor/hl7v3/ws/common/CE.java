/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * HL7 v3 coded value with code system (CE).
 */
package com.lanbelor.hl7v3.ws.common;

import jakarta.xml.bind.annotation.XmlAttribute;

public class CE extends CS
{
	@XmlAttribute
	private String codeSystem;
	@XmlAttribute
	private String codeSystemName;
	@XmlAttribute
	private String displayName;
}
