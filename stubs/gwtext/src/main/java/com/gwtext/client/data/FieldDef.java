/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a field of a record definition. */
package com.gwtext.client.data;

public abstract class FieldDef {
	private final String name;

	protected FieldDef(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
