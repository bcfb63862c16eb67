/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * security configuration types. The stand-in has none (assertions are forwarded from the request,
 * see SusiSoapSecurityTransactionInstance), so init registers nothing.
 */
package com.lanbelor.susi.security;

public final class COBClassModelSecurity
{
	private COBClassModelSecurity()
	{
	}

	public static void init()
	{
	}
}
