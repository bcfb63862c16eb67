/*
 * Named container of parsed documents, indexed through the given index handler.
 */
package com.lanbelor.xds.parser.obj;

public class XdsDocs extends XdsContainerBase<XdsDoc>
{
	private static final long	serialVersionUID	= 1L;

	public XdsDocs(XdsParserIndexHandler xidh)
	{
		super("XdsDocs", xidh);
	}
	
}
