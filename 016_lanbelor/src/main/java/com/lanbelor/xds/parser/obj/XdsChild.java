/*
 * Reference to an object that is reached as a child through an association.
 */
package com.lanbelor.xds.parser.obj;

public class XdsChild<A extends XdsObjBase> extends XdsObjRef<A>
{
	public XdsChild(XdsAssoc assoc, A obj)
	{
		super(assoc, obj);
	}
	
}
