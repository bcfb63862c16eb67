/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * HL7 v3 instance identifier (II).
 */
package com.lanbelor.hl7v3.ws.common;

import jakarta.xml.bind.annotation.XmlAttribute;

public class II
{
	@XmlAttribute
	private String root;
	@XmlAttribute
	private String extension;
	@XmlAttribute
	private String assigningAuthorityName;
	@XmlAttribute
	private String nullFlavor;

	public II()
	{
	}

	public II(String root, String extension)
	{
		this.root = root;
		this.extension = extension;
	}

	/** A copy of the identifier, or null for null. */
	public static II copyOf(II id)
	{
		if (id == null)
		{
			return null;
		}
		II c = new II(id.root, id.extension);
		c.assigningAuthorityName = id.assigningAuthorityName;
		c.nullFlavor = id.nullFlavor;
		return c;
	}

	public String getRoot()
	{
		return root;
	}

	public void setRoot(String root)
	{
		this.root = root;
	}

	public String getExtension()
	{
		return extension;
	}

	@Override
	public String toString()
	{
		return extension != null ? extension + "^^^&" + root + "&ISO" : String.valueOf(root);
	}
}
