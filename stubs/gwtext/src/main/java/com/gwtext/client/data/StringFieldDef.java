/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a text field. */
package com.gwtext.client.data;

public class StringFieldDef extends FieldDef {
	public StringFieldDef(String name) {
		super(name);
	}
}
