/*
 * Wraps an arbitrary object as a generic-type value. It has no key or external form, so
 * toKeyObject and toExternalObject throw a RuntimeException.
 */
package com.lanbelor.xds.parser.obj.values;

/**
 * <p>Generic generic Object value. 
 * Holds any objects.
 */
public class XdsValueObj<A> extends XdsValue<A> {
	
	public XdsValueObj(A value) {
		super(value, V_TYPE_GENERIC_OBJ);
	}
	
	@Override
	public Object toExternalObject() {
		throw new RuntimeException("toExternalObject cannot be used with XdsValueObj");
	}
	
	@Override
	public Object toKeyObject() {
		throw new RuntimeException("toKeyObject cannot be used with XdsValueObj");
	}
}
