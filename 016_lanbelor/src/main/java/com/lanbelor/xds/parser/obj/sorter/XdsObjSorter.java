/*
 * Orders objects, or XdsChild entries unwrapped to their objects, by the value a tag yields for
 * each. compare reads both values through getValue, which subclasses override, and compares them
 * only when both are String, both Date, both Integer, both Float or both Double; any other pair
 * counts as equal.
 */
package com.lanbelor.xds.parser.obj.sorter;

import com.lanbelor.xds.parser.obj.XdsChild;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.Comparator;
import java.util.Date;

/**
 * <p>Default sort and compare method. Can be subclassed.
 */
public class XdsObjSorter implements Comparator {
	
	protected XdsTagBase tag = null;
	/**
	 * True by default, so the one-argument constructor sorts in descending order by negating the
	 * natural result.
	 */
	private boolean descending = true;
	
	public XdsObjSorter(XdsTagBase tag) {
		this.tag = tag;
	}
	
	public XdsObjSorter(XdsTagBase tag, boolean descending) {
		this.tag = tag;
		this.descending = descending;
	}
	
	public int compare(Object v1, Object v2) {
		XdsObjBase obj1 = null;
		if (v1 instanceof XdsChild) obj1 = ((XdsChild<XdsObjBase>)v1).getXObj();
		else obj1 = (XdsObjBase) v1;

		XdsObjBase obj2 = null;
		if (v2 instanceof XdsChild) obj2 = ((XdsChild<XdsObjBase>)v2).getXObj();
		else obj2 = (XdsObjBase) v2;

		Object o1 = null;
		Object o2 = null;
		// A failing lookup is printed and leaves the value null, so it is handled as a missing
		// value instead of aborting the sort.
		try {
			o1 = getValue(obj1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			o2 = getValue(obj2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing value on one side becomes the string "0" against a String, and orders before
		// any other value.
		if (o1 == null && o2 == null) return 0;
		else if (o1 == null && o2 instanceof String) o1 = "0";
		else if (o2 == null && o1 instanceof String) o2 = "0";

		int i = 0;
		if (o1 == null) i = -1;
		else if (o2 == null) i = 1;
		else if (o1 instanceof String && o2 instanceof String) {
			i = ((String)o1).compareTo((String)o2);
		}
		else if (o1 instanceof Date && o2 instanceof Date) {
			i = ((Date)o1).compareTo((Date)o2);
		}
		else if (o1 instanceof Integer && o2 instanceof Integer) {
			i = ((Integer)o1).compareTo((Integer)o2);
		}
		else if (o1 instanceof Float && o2 instanceof Float) {
			i = ((Float)o1).compareTo((Float)o2);
		}
		else if (o1 instanceof Double && o2 instanceof Double) {
			i = ((Double)o1).compareTo((Double)o2);
		}
		else return 0;
		// For example, Integers 3 and 5 give -1, which is returned as 1 when descending, so 5
		// sorts first.
		if (descending) return i * -1;
		else return i;
	}
	
	protected Object getValue(XdsObjBase obj) throws Exception {
		return tag.getXValue(obj).value();
	}
}
