/*
 * Holds a date both as its raw string and, when DateFormater can parse that string, as a Date
 * value. It also keeps a separate original string and a timezone fixed at construction. The string
 * form is what toString, toKeyObject and toExternalObject return.
 */
package com.lanbelor.xds.parser.obj.values;

import com.lanbelor.xds.parser.util.DateFormater;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>Date object. 
 * Holds timezone, raw date string and parsed date.
 */
public class XdsValueDate extends XdsValue<Date> {
	private String valueStr = null;
	private String orgStrValue = null;
	private String timezone = null;
	
	
	public XdsValueDate(String timezone) {
		super(null, V_TYPE_DATE);
		this.timezone = timezone;
	}
	
	public String toString() {
		return valueStr;
	}

	public void setValueStr(String valueStr) {
		// Null clears the Date; an unparseable string keeps the previous Date while valueStr is
		// still replaced.
		if (valueStr != null) {
			Calendar c = DateFormater.parseDate(valueStr);
			if (c != null) {
				setValue(c.getTime());
			}
		}
		else setValue(null);
		this.valueStr = valueStr;
	}

	public void setOrgStrValue(String orgStrValue) {
		this.orgStrValue = orgStrValue;
	}
	
	public String getValueStr() {
		return valueStr;
	}

	public String getOrgStrValue() {
		return orgStrValue;
	}

	public String getTimezone() {
		return timezone;
	}

	@Override
	public Object toKeyObject() {
		return getValueStr();
	}
	
	@Override
	public Object toExternalObject() {
		return getValueStr();
	}
}
