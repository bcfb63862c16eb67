/*
 * Parent reference: an XdsObjRef pair with no added state or behaviour.
 */
package com.lanbelor.xds.parser.obj;

public class XdsParent<A extends XdsObjBase> extends XdsObjRef<A>
{
	public XdsParent(XdsAssoc assoc, A obj)
	{
		super(assoc,obj);
	}	
}
