/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:ExtrinsicObjectType (ContentVersionInfo?, attributes mimeType and
 * isOpaque).
 */
package org.oasis.ebxml.registry.bindings.rim;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtrinsicObjectType", propOrder = { "contentVersionInfo" })
public class ExtrinsicObjectType extends RegistryObjectType
{
	@XmlElement(name = "ContentVersionInfo")
	protected VersionInfoType contentVersionInfo;
	@XmlAttribute(name = "mimeType")
	protected String mimeType;
	@XmlAttribute(name = "isOpaque")
	protected Boolean isOpaque;

	/** The mimeType attribute, or the schema default application/octet-stream when absent. */
	public String getMimeType()
	{
		return mimeType == null ? "application/octet-stream" : mimeType;
	}

	public void setMimeType(String value)
	{
		mimeType = value;
	}

	/** The isOpaque attribute, false when absent. */
	public boolean isIsOpaque()
	{
		return isOpaque != null && isOpaque;
	}

	public void setIsOpaque(Boolean value)
	{
		isOpaque = value;
	}
}
