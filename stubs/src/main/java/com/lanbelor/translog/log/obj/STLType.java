/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * The kind of process that writes the log.
 */
package com.lanbelor.translog.log.obj;

public class STLType extends STLObj
{
	public static final STLType Backend = new STLType("Backend");
	public static final STLType Daemon = new STLType("Daemon");

	public STLType(String value)
	{
		super(value);
	}
}
