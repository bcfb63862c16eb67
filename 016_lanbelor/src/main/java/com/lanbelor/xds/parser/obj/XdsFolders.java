/*
 * Container of XdsFolder objects, labelled "XdsFolders" and bound to a parser index handler.
 */
package com.lanbelor.xds.parser.obj;

public class XdsFolders extends XdsContainerBase<XdsFolder>
{
	private static final long serialVersionUID = 1L;

	public XdsFolders(XdsParserIndexHandler parser)
	{
		super("XdsFolders",parser);
	}
}
