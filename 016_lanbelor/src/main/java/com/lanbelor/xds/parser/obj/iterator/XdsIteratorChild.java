/*
 * Walks a list of XdsChild entries through the shared XdsIterator logic. The one-argument
 * constructor passes type -1, so nothing is filtered out, and next() is narrowed to XdsChild.
 */
package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsChild;
import com.lanbelor.xds.parser.obj.XdsObjBase;

import java.util.ArrayList;

/**
 * Iterates over generic childs.
 */
public class XdsIteratorChild extends XdsIterator<XdsObjBase> {
	
	public XdsIteratorChild(ArrayList<XdsChild<XdsObjBase>> list) {
		super(list, -1);
	}
	
	public XdsIteratorChild(ArrayList<XdsChild<XdsObjBase>> list, int type) {
		super(list, type);
	}

	
	public XdsChild<XdsObjBase> next() {
		return (XdsChild<XdsObjBase>) super.next();
	}
}
