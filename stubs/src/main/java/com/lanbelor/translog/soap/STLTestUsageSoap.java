/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * Base of the programs that try the SOAP log without a server: they play the HTTP request that a
 * service would have received.
 */
package com.lanbelor.translog.soap;

import com.lanbelor.translog.soap.contents.STLHttpRqContent;

public class STLTestUsageSoap
{
	/** The request line of the played request: a local POST to the program's own name. */
	public STLHttpRqContent initHttpRq() throws Exception
	{
		return new STLHttpRqContent("HTTP/1.1", "POST", "http://127.0.0.1/" + getClass().getSimpleName());
	}
}
