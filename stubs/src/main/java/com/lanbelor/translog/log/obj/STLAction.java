/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * What the log records (the transaction or the start-up step).
 */
package com.lanbelor.translog.log.obj;

public class STLAction extends STLObj
{
	public static final STLAction initAction_ReceivingHTTP = new STLAction("initAction_ReceivingHTTP");
	public static final STLAction Action_InitServletService = new STLAction("Action_InitServletService");

	public STLAction(String value)
	{
		super(value);
	}
}
