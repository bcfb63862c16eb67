/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: what
 * handlers read of the HTTP request that carried a transaction.
 */
package com.lanbelor.susi.http;

public interface SusiHttpRq
{
	StringBuffer getRequestURL();

	/** A header (name case-insensitive), or null. */
	String getHeader(String name);

	String getRemoteAddr();
}
