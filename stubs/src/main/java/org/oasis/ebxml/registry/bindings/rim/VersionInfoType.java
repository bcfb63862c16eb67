/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:VersionInfoType (attributes versionName and comment).
 */
package org.oasis.ebxml.registry.bindings.rim;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VersionInfoType")
public class VersionInfoType
{
	@XmlAttribute(name = "versionName")
	protected String versionName;
	@XmlAttribute(name = "comment")
	protected String comment;

	/** The versionName attribute, or the schema default 1.1 when absent. */
	public String getVersionName()
	{
		return versionName == null ? "1.1" : versionName;
	}

	public void setVersionName(String value)
	{
		versionName = value;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String value)
	{
		comment = value;
	}
}
