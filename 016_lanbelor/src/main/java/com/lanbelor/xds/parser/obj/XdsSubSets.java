/*
 * Holds parsed submission sets under the label "XdsSubSets", bound to the given parser index
 * handler.
 */
package com.lanbelor.xds.parser.obj;

public class XdsSubSets extends XdsContainerBase<XdsSubSet>
{
	private static final long serialVersionUID = 1L;

	public XdsSubSets(XdsParserIndexHandler parser) 
	{
		super("XdsSubSets", parser);
	}
}
