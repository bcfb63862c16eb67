/*
 * Wraps a single String as a string-type value and returns that String as both its key and its
 * external object.
 */
package com.lanbelor.xds.parser.obj.values;

/**
 * <p>String object. 
 * Holds a String.
 */
public class XdsValueString extends XdsValue<String> {
	
	public XdsValueString(String valueStr) {
		super(valueStr, V_TYPE_STRING);
	}

	@Override
	public Object toExternalObject() {
		return value();
	}
	
	@Override
	public Object toKeyObject() {
		return value();
	}
}
