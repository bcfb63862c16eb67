/*
 * Walks a list of XdsParent entries through the shared XdsIterator logic. The one-argument
 * constructor passes type -1, so nothing is filtered out, and next() is narrowed to XdsParent.
 */
package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsParent;

import java.util.ArrayList;

/**
 * Iterates over generic Parent.
 */
public class XdsIteratorParent extends XdsIterator<XdsObjBase> {
	
	public XdsIteratorParent(ArrayList<XdsParent<XdsObjBase>> list) {
		super(list, -1);
	}
	
	public XdsIteratorParent(ArrayList<XdsParent<XdsObjBase>> list, int type) {
		super(list, type);
	}

	
	public XdsParent<XdsObjBase> next() {
		return (XdsParent<XdsObjBase>)super.next();
	}
}
