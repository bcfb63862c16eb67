package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsChild;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;

import java.util.ArrayList;

/**
 * Iterates over childs of type XdsDoc. 
 */
public class XdsIteratorDocChilds extends XdsIterator<XdsDoc> {
	
	public XdsIteratorDocChilds(ArrayList<XdsChild<XdsObjBase>> list) {
		// Only entries whose object type is TYPE_DOC are returned.
		super(list, XdsObjBase.TYPE_DOC);
	}

}
