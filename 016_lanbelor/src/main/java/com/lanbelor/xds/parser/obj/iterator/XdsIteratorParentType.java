/*
 * Package-private iterator over XdsParent entries that returns only those whose object type equals
 * the given type, with next() narrowed to XdsParent<A>.
 */
package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsParent;

import java.util.ArrayList;

/**
 * Iterates over parents of a given type.
 */
class XdsIteratorParentType<A extends XdsObjBase> extends XdsIterator<A> {
	
	public XdsIteratorParentType(ArrayList<XdsParent<XdsObjBase>> list, int type) {
		super(list, type);
	}

	public XdsParent<A> next() {
		return (XdsParent<A>)super.next();
	}
}
