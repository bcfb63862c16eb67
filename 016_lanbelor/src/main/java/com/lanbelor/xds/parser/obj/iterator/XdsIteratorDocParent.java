package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsParent;

import java.util.ArrayList;

/**
 * Iterates over parents of type XdsDoc. 
 */
public class XdsIteratorDocParent extends XdsIterator<XdsDoc> {
	
	public XdsIteratorDocParent(ArrayList<XdsParent<XdsObjBase>> list) {
		// Only entries whose object type is TYPE_DOC are returned.
		super(list, XdsObjBase.TYPE_DOC);
	}
}
