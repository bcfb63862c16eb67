/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * The identity of a log or of one of its parts.
 */
package com.lanbelor.translog.log.msg;

public class STLIdent
{
	private final String value;

	public STLIdent(String value)
	{
		this.value = value;
	}

	public Object value()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
