/*
 * Reads an attribute as an XdsValueObj<A>. The cast checks only the XdsValueObj class at runtime,
 * never A, so a wrong A shows up later where the value is used.
 */
package com.lanbelor.xds.parser.tags;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueObj;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderBase;

public class XdsTagObject<A> extends XdsTagBase {

	/**
	 * The id doubles as the display name.
	 */
	public XdsTagObject(String id, XdsTagReaderBase<?> reader) {
		super(id, id, reader);
	}

	public XdsTagObject(String id, String name, XdsTagReaderBase<?> reader) {
		super(id, name, reader);
	}
	
	@Override
	public XdsValueObj<A> getXValue(XdsObjBase obj) throws Exception {
		return (XdsValueObj<A>) obj.getValue(this);
	}
	
	@Override
	public XdsValueObj<A> read(XdsObjBase obj, boolean mandatory) throws SException {
		return (XdsValueObj<A>) super.read(obj, mandatory);
	}
}
