/*
 * Named container of parsed associations, indexed through the given index handler.
 */
package com.lanbelor.xds.parser.obj;

public class XdsAssocs extends XdsContainerBase<XdsAssoc>
{
	private static final long	serialVersionUID	= 1L;

	public XdsAssocs(XdsParserIndexHandler xidh)
	{
		super("XdsAssocs", xidh);
	}
}
