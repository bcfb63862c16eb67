/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: the rs:RegistryError element (text, attributes codeContext, errorCode,
 * severity and location).
 */
package org.oasis.ebxml.registry.bindings.rs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
@XmlRootElement(name = "RegistryError")
public class RegistryError
{
	// Unlike the xjc-generated class, this stub has no getter or setter for this text and no
	// getters for the attributes.
	@XmlValue
	protected String value;
	@XmlAttribute(name = "codeContext", required = true)
	protected String codeContext;
	@XmlAttribute(name = "errorCode", required = true)
	protected String errorCode;
	@XmlAttribute(name = "severity")
	protected String severity;
	@XmlAttribute(name = "location")
	protected String location;

	public void setCodeContext(String value)
	{
		codeContext = value;
	}

	public void setErrorCode(String value)
	{
		errorCode = value;
	}

	public void setSeverity(String value)
	{
		severity = value;
	}

	public void setLocation(String value)
	{
		location = value;
	}
}
