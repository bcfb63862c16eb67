/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a date field; its value is kept as the text read. */
package com.gwtext.client.data;

public class DateFieldDef extends FieldDef {
	/** The value stays the text read, so the format is not needed. */
	public DateFieldDef(String name, String format) {
		super(name);
	}
}
