/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A named section of a log, opened by startPart and closed by stopPart.
 */
package com.lanbelor.translog.log.msg;

public class STLPart
{
	private final STLIdent ident;

	public STLPart(STLIdent ident)
	{
		this.ident = ident;
	}

	public STLIdent getIdent()
	{
		return ident;
	}
}
