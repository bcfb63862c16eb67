package com.lanbelor.xds.parser.obj;

/**
 * Container of classifications, named XdsClassifications in its toString header.
 */
public class XdsClassifications extends XdsContainerBase<XdsClassification>
{
	private static final long	serialVersionUID	= 1L;

	public XdsClassifications(XdsParserIndexHandler xidh)
	{
		super("XdsClassifications", xidh);
	}
}
