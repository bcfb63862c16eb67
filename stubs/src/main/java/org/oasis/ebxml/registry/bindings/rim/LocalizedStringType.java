/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:LocalizedStringType (attributes xml:lang, charset and value).
 */
package org.oasis.ebxml.registry.bindings.rim;

import javax.xml.XMLConstants;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalizedStringType")
public class LocalizedStringType
{
	@XmlAttribute(name = "lang", namespace = XMLConstants.XML_NS_URI)
	protected String lang;
	@XmlAttribute(name = "charset")
	protected String charset;
	@XmlAttribute(name = "value", required = true)
	protected String value;

	/** The xml:lang attribute, or the schema default en-US when absent. */
	public String getLang()
	{
		return lang == null ? "en-US" : lang;
	}

	public void setLang(String value)
	{
		lang = value;
	}

	/** The charset attribute, or the schema default UTF-8 when absent. */
	public String getCharset()
	{
		return charset == null ? "UTF-8" : charset;
	}

	public void setCharset(String value)
	{
		charset = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
