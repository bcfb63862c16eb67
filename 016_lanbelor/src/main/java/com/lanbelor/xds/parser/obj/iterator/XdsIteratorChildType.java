/*
 * Package-private iterator over XdsChild entries that returns only those whose object type equals
 * the given type, with next() narrowed to XdsChild<A>.
 */
package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsChild;
import com.lanbelor.xds.parser.obj.XdsObjBase;

import java.util.ArrayList;

/**
 * Iterates over childs of a given type.
 */
class XdsIteratorChildType<A extends XdsObjBase> extends XdsIterator<A> {
	
	public XdsIteratorChildType(ArrayList<XdsChild<XdsObjBase>> list, int type) {
		super(list, type);
	}

	public XdsChild<A> next() {
		return (XdsChild<A>) super.next();
	}
}
