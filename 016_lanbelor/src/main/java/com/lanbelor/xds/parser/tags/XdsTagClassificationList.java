/*
 * Reads an attribute as an XdsValueClassificationList. getXValue casts obj.getValue(this), so a
 * stored value of another type throws inside the base read and becomes
 * UnableToReadMetadataAttribute. read narrows the checked result.
 */
package com.lanbelor.xds.parser.tags;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderBase;

public class XdsTagClassificationList extends XdsTagBase {

	/**
	 * The id doubles as the display name.
	 */
	public XdsTagClassificationList(String id, XdsTagReaderBase<?> reader) {
		super(id, id, reader);
	}

	public XdsTagClassificationList(String id, String name, XdsTagReaderBase<?> reader) {
		super(id, name, reader);
	}
	
	@Override
	public XdsValueClassificationList getXValue(XdsObjBase obj) throws Exception {
		return (XdsValueClassificationList) obj.getValue(this);
	}
	
	@Override
	public XdsValueClassificationList read(XdsObjBase obj, boolean mandatory) throws SException {
		return (XdsValueClassificationList) super.read(obj, mandatory);
	}
}
