/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A SOAP log for code that runs outside a transaction.
 */
package com.lanbelor.translog.soap;

public class STLSoapSysOut extends STLSoapImpl
{
	public STLSoapSysOut()
	{
		super();
	}
}
