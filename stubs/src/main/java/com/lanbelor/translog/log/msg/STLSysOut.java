/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A log for code that runs outside a transaction.
 */
package com.lanbelor.translog.log.msg;

public class STLSysOut extends STLBase
{
	public STLSysOut()
	{
		super();
	}
}
