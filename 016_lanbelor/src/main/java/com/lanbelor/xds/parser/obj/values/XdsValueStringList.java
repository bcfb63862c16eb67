/*
 * Wraps a list of strings as a string-list value and returns the held list as both its key and its
 * external object.
 */
package com.lanbelor.xds.parser.obj.values;

import java.util.List;

/**
 * <p>String object. 
 * Holds a String list.
 */
public class XdsValueStringList extends XdsValue<List<String>> {
	
	public XdsValueStringList(List<String> valueStrList) {
		super(valueStrList, V_TYPE_STRING_LIST);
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
