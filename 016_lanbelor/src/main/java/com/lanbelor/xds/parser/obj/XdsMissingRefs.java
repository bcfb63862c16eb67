/*
 * Container of XdsMissingRef placeholders, labelled "XdsMissingRef" and bound to a parser index
 * handler.
 */
package com.lanbelor.xds.parser.obj;

public class XdsMissingRefs extends XdsContainerBase<XdsMissingRef>
{
	private static final long serialVersionUID = 1L;

	public XdsMissingRefs(XdsParserIndexHandler parser)
	{
		super("XdsMissingRef",parser);
	}
}
