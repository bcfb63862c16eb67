/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a date field; its value is kept as the text read. */
package com.gwtext.client.data;

public class DateFieldDef extends FieldDef {
	private final String format;

	public DateFieldDef(String name, String format) {
		super(name);
		this.format = format;
	}

	public String getFormat() {
		return format;
	}
}
