package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsChild;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;

import java.util.ArrayList;

/**
 * Iterates over childs of type XdsFolder. 
 */
public class XdsIteratorFolderChilds extends XdsIterator<XdsFolder> {
	
	public XdsIteratorFolderChilds(ArrayList<XdsChild<XdsObjBase>> list) {
		// Only entries whose object type is TYPE_FOLDER are returned.
		super(list, XdsObjBase.TYPE_FOLDER);
	}
}
