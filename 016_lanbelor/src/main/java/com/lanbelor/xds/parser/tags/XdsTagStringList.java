/*
 * Reads an attribute as an XdsValueStringList. getXValue casts obj.getValue(this), so a mismatched
 * stored type fails inside the base read as UnableToReadMetadataAttribute. read narrows the
 * checked result type.
 */
package com.lanbelor.xds.parser.tags;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderBase;

public class XdsTagStringList extends XdsTagBase {

	/**
	 * The id doubles as the display name.
	 */
	public XdsTagStringList(String id, XdsTagReaderBase<?> reader) {
		super(id, id, reader);
	}

	public XdsTagStringList(String id, String name, XdsTagReaderBase<?> reader) {
		super(id, name, reader);
	}
	
	@Override
	public XdsValueStringList getXValue(XdsObjBase obj) throws Exception {
		return (XdsValueStringList) obj.getValue(this);
	}
	
	@Override
	public XdsValueStringList read(XdsObjBase obj, boolean mandatory) throws SException {
		return (XdsValueStringList) super.read(obj, mandatory);
	}
}
