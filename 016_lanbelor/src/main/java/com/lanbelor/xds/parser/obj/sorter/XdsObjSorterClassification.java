/*
 * Sorts by one element of a classification value. getValue requires the tag's value to be of
 * classification type and returns the array slot at classificationTagIndex, which compare then
 * orders as a String.
 */
package com.lanbelor.xds.parser.obj.sorter;

import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.io.Serializable;

/**
 * <p>Default sort and compare method for classifications. Can be subclassed.
 * 
 */
public class XdsObjSorterClassification extends XdsObjSorter implements Serializable {
	private static final long serialVersionUID = -7129923167609444181L;
	/**
	 * Slot index into the classification array, such as XdsValueClassification.NODE_REPRESENTATION
	 * (0) or VALUE (1).
	 */
	private int classificationTagIndex;

	public XdsObjSorterClassification(XdsTagBase tag, int classificationTagIndex) {
		super(tag);
		this.classificationTagIndex = classificationTagIndex;
	}
	
	public XdsObjSorterClassification(XdsTagBase tag, int classificationTagIndex, boolean descending) {
		super(tag, descending);
		this.classificationTagIndex = classificationTagIndex;
	}
	
	protected Object getValue(XdsObjBase obj) throws Exception {
		XdsValue<?> val = tag.getXValue(obj);
		// Any other value type throws here; XdsObjSorter.compare catches that and treats the value
		// as missing.
		if (val.getValueType() != XdsValue.V_TYPE_CLASSIFICATION) 
			throw new Exception("XdsObjSorterClassification ValueType IS NOT V_TYPE_CLASSIFICATION !!!!!");
		return ((XdsValueClassification)val).getClassificationValue(classificationTagIndex);
	}
}
