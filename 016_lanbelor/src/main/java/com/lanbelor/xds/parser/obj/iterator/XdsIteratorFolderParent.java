package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsParent;

import java.util.ArrayList;

/**
 * Iterates over parents of type XdsFolder. 
 */
public class XdsIteratorFolderParent extends XdsIterator<XdsFolder> {
	
	public XdsIteratorFolderParent(ArrayList<XdsParent<XdsObjBase>> list) {
		// Only entries whose object type is TYPE_FOLDER are returned.
		super(list, XdsObjBase.TYPE_FOLDER);
	}
}
