/*
 * Reads an attribute as an XdsValueClassification. getXValue casts obj.getValue(this), so a value
 * of another type fails inside the base read and surfaces as UnableToReadMetadataAttribute. read
 * only narrows the base result type.
 */
package com.lanbelor.xds.parser.tags;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderBase;

public class XdsTagClassification extends XdsTagBase {

	/**
	 * Uses the id as the display name as well.
	 */
	public XdsTagClassification(String id, XdsTagReaderBase<?> reader) {
		super(id, id, reader);
	}

	public XdsTagClassification(String id, String name, XdsTagReaderBase<?> reader) {
		super(id, name, reader);
	}
	
	@Override
	public XdsValueClassification getXValue(XdsObjBase obj) throws Exception {
		return (XdsValueClassification) obj.getValue(this);
	}
	
	@Override
	public XdsValueClassification read(XdsObjBase obj, boolean mandatory) throws SException {
		return (XdsValueClassification) super.read(obj, mandatory);
	}
	
}
