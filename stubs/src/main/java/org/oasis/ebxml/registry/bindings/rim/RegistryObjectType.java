/*
 * Stand-in for the ebXML RegRep 3.0 JAXB bindings (org.oasis.ebxml.registry.bindings), which no
 * registry serves: rim:RegistryObjectType (Name?, Description?, VersionInfo?, Classification*,
 * ExternalIdentifier*, attributes lid, objectType and status).
 */
package org.oasis.ebxml.registry.bindings.rim;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegistryObjectType", propOrder = { "name", "description", "versionInfo", "classification", "externalIdentifier" })
public class RegistryObjectType extends IdentifiableType
{
	@XmlElement(name = "Name")
	protected InternationalStringType name;
	@XmlElement(name = "Description")
	protected InternationalStringType description;
	@XmlElement(name = "VersionInfo")
	protected VersionInfoType versionInfo;
	@XmlElement(name = "Classification", type = Classification.class)
	protected List<ClassificationType> classification;
	@XmlElement(name = "ExternalIdentifier", type = ExternalIdentifier.class)
	protected List<ExternalIdentifierType> externalIdentifier;
	@XmlAttribute(name = "lid")
	protected String lid;
	@XmlAttribute(name = "objectType")
	protected String objectType;
	@XmlAttribute(name = "status")
	protected String status;

	public InternationalStringType getName()
	{
		return name;
	}

	public void setName(InternationalStringType value)
	{
		name = value;
	}

	public InternationalStringType getDescription()
	{
		return description;
	}

	public void setDescription(InternationalStringType value)
	{
		description = value;
	}

	public VersionInfoType getVersionInfo()
	{
		return versionInfo;
	}

	public void setVersionInfo(VersionInfoType value)
	{
		versionInfo = value;
	}

	/** The live list of classifications; its items are {@link Classification}s. */
	public List<ClassificationType> getClassification()
	{
		if (classification == null)
		{
			classification = new ArrayList<ClassificationType>();
		}
		return classification;
	}

	/** The live list of external identifiers; its items are {@link ExternalIdentifier}s. */
	public List<ExternalIdentifierType> getExternalIdentifier()
	{
		if (externalIdentifier == null)
		{
			externalIdentifier = new ArrayList<ExternalIdentifierType>();
		}
		return externalIdentifier;
	}

	public String getLid()
	{
		return lid;
	}

	public void setLid(String value)
	{
		lid = value;
	}

	public String getObjectType()
	{
		return objectType;
	}

	public void setObjectType(String value)
	{
		objectType = value;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String value)
	{
		status = value;
	}
}
