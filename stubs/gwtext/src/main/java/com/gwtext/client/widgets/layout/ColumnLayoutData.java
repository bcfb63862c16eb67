/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the share of the width (0..1) of a column. */
package com.gwtext.client.widgets.layout;

public class ColumnLayoutData extends LayoutData {
	final double columnWidth;

	public ColumnLayoutData(double columnWidth) {
		this.columnWidth = columnWidth;
	}
}
