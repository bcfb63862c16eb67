/*
 * Reads an attribute as an XdsValueString. getXValue casts obj.getValue(this), so a stored value
 * of another type fails inside the base read as UnableToReadMetadataAttribute. read narrows the
 * result.
 */
package com.lanbelor.xds.parser.tags;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderBase;

public class XdsTagString extends XdsTagBase {

	/**
	 * The id doubles as the display name.
	 */
	public XdsTagString(String id, XdsTagReaderBase<?> reader) {
		super(id, id, reader);
	}

	public XdsTagString(String id, String name, XdsTagReaderBase<?> reader) {
		super(id, name, reader);
	}
	
	@Override
	public XdsValueString getXValue(XdsObjBase obj) throws Exception {
		return (XdsValueString) obj.getValue(this);
	}
	
	@Override
	public XdsValueString read(XdsObjBase obj, boolean mandatory) throws SException {
		return (XdsValueString) super.read(obj, mandatory);
	}
}
