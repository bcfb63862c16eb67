/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * What kind of action a content belongs to.
 */
package com.lanbelor.translog.log.cfg;

public class STLActionInfo
{
	public enum STLActionType { XDS, SOAP, HTTP, GENERAL }

	private final String type;

	public STLActionInfo(String type)
	{
		this.type = type;
	}

	public String type()
	{
		return type;
	}
}
