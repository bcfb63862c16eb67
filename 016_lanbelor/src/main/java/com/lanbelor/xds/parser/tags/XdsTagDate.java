/*
 * Reads an attribute as an XdsValueDate. getXValue casts obj.getValue(this), so a mismatched
 * stored type throws inside the base read and is reported as UnableToReadMetadataAttribute. read
 * narrows the returned type.
 */
package com.lanbelor.xds.parser.tags;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderBase;

public class XdsTagDate extends XdsTagBase {

	/**
	 * The id doubles as the display name.
	 */
	public XdsTagDate(String id, XdsTagReaderBase<?> reader) {
		super(id, id, reader);
	}

	public XdsTagDate(String id, String name, XdsTagReaderBase<?> reader) {
		super(id, name, reader);
	}
	
	@Override
	public XdsValueDate getXValue(XdsObjBase obj) throws Exception {
		return (XdsValueDate) obj.getValue(this);
	}
	
	@Override
	public XdsValueDate read(XdsObjBase obj, boolean mandatory) throws SException {
		return (XdsValueDate) super.read(obj, mandatory);
	}
}
