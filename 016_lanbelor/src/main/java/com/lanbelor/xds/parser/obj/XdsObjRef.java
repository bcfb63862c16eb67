/*
 * Mutable pair of an XdsObjBase target and an XdsAssoc; either field can be replaced through its
 * setter.
 */
package com.lanbelor.xds.parser.obj;

public class XdsObjRef<A extends XdsObjBase>
{
	private XdsAssoc assoc = null;
	private A obj = null;
	
	public XdsObjRef(XdsAssoc assoc, A obj)
	{
		this.assoc = assoc;
		this.obj = obj;		
	}
	
	public A getXObj()
	{
		return obj;
	}

	public void setObj(A obj)
	{
		this.obj = obj;		
	}
		
	public XdsAssoc getAssoc()
	{
		return assoc;
	}

	public void setAssoc(XdsAssoc assoc)
	{
		this.assoc = assoc;		
	}
	
}
