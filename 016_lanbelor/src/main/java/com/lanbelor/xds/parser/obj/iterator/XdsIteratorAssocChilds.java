package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsChild;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;

import java.util.ArrayList;

/**
 * Iterates over childs of type XdsFolder. 
 */
public class XdsIteratorAssocChilds extends XdsIterator<XdsFolder> {
	
	public XdsIteratorAssocChilds(ArrayList<XdsChild<XdsObjBase>> list) {
		// Only entries whose object type is TYPE_ASSOC are returned.
		super(list, XdsObjBase.TYPE_ASSOC);
	}
}
