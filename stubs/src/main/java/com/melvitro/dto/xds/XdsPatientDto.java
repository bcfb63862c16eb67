/*
 * Stand-in for the maker's DTO layer (com.melvitro.dto), which no registry serves: the XDS patient
 * DTO, a row of the patient table (XdsPatientDtoHandle). The full id is the stored key; a DTO
 * read from the table splits it into patient id and domain at "^^^" and remembers it as the key
 * that an update or delete addresses.
 */
package com.melvitro.dto.xds;

import java.io.PrintStream;

public class XdsPatientDto
{
	private String patID;
	private String domain;
	private String fullID;
	private String storedKey;

	static XdsPatientDto loaded(String fullID)
	{
		XdsPatientDto dto = new XdsPatientDto();
		dto.fullID = fullID;
		dto.storedKey = fullID;
		int i = fullID.indexOf("^^^");
		dto.patID = i < 0 ? fullID : fullID.substring(0, i);
		dto.domain = i < 0 ? null : fullID.substring(i + 3);
		return dto;
	}

	/** The key of the row this DTO was read from; null for a new DTO. */
	public String getStoredKey()
	{
		return storedKey;
	}

	public String getPatID()
	{
		return patID;
	}

	public void setPatID(String patID)
	{
		this.patID = patID;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public String getFullID()
	{
		return fullID;
	}

	public void setFullID(String fullID)
	{
		this.fullID = fullID;
	}

	/**
	 * Takes the values that other has set; with overwrite false only where this DTO has none.
	 */
	public void mergeValues(XdsPatientDto other, boolean overwrite)
	{
		if (other.patID != null && (overwrite || patID == null))
			patID = other.patID;
		if (other.domain != null && (overwrite || domain == null))
			domain = other.domain;
		if (other.fullID != null && (overwrite || fullID == null))
			fullID = other.fullID;
	}

	/**
	 * Prints the values, one per line or (oneLine) on one line; withNull prints unset ones too.
	 */
	public void dumpDto(PrintStream out, boolean withNull, boolean oneLine)
	{
		StringBuilder b = new StringBuilder("XdsPatientDto");
		String[][] values = { { "PatID", patID }, { "Domain", domain }, { "FullID", fullID } };
		for (String[] v : values)
		{
			if (v[1] != null || withNull)
				b.append(oneLine ? " " : "\n  ").append(v[0]).append('=').append(v[1]);
		}
		out.println(b);
	}

	@Override
	public String toString()
	{
		return "XdsPatientDto[PatID=" + patID + ", Domain=" + domain + ", FullID=" + fullID + "]";
	}
}
