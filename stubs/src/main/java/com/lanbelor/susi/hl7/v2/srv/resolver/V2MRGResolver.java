/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * prior patient ids of a message's MRG-1, as XDS CX values.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

public class V2MRGResolver extends V2PIDResolver
{
	private static final long serialVersionUID = 1L;

	@Override
	protected String segment()
	{
		return "MRG";
	}

	@Override
	protected int field()
	{
		return 1;
	}
}
