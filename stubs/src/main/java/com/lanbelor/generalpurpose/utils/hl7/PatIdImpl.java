/*
 * Stand-in for the maker's general-purpose utilities (com.lanbelor.generalpurpose), which no
 * registry serves: a patient id (id, assigning authority OID, optional namespace) written as an
 * XDS CX value "id^^^&OID&ISO".
 */
package com.lanbelor.generalpurpose.utils.hl7;

public class PatIdImpl implements PatID
{
	private final String id;
	private final String assigningAuthority;
	private final String namespace;

	public PatIdImpl(String id, String assigningAuthority, String namespace)
	{
		this.id = id;
		this.assigningAuthority = assigningAuthority;
		this.namespace = namespace;
	}

	public String getId()
	{
		return id;
	}

	public String getAssigningAuthority()
	{
		return assigningAuthority;
	}

	/** "id^^^&OID&ISO"; an id without id or OID is refused. */
	public String createXdsPatId()
	{
		if (id == null || id.isEmpty() || assigningAuthority == null || assigningAuthority.isEmpty())
		{
			throw new IllegalStateException("patient id without id or assigning authority: " + this);
		}
		return id + "^^^&" + assigningAuthority + "&ISO";
	}

	public String getXdsCX()
	{
		return createXdsPatId();
	}

	@Override
	public String toString()
	{
		return id + "^^^" + (namespace != null ? namespace : "") + "&" + (assigningAuthority != null ? assigningAuthority : "")
				+ "&ISO";
	}
}
