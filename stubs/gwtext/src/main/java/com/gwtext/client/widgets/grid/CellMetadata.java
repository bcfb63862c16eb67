/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: HTML attributes a renderer gives a cell. */
package com.gwtext.client.widgets.grid;

public class CellMetadata {
	String attr;

	public void setHtmlAttribute(String attr) {
		this.attr = attr;
	}
}
