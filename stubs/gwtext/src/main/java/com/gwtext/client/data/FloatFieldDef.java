/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a number field. */
package com.gwtext.client.data;

public class FloatFieldDef extends FieldDef {
	public FloatFieldDef(String name) {
		super(name);
	}
}
