/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the cell last clicked in a grid. */
package com.gwtext.client.widgets.grid;

import com.google.gwt.core.client.JavaScriptObject;

public class CellSelectionModel {
	private int[] cell;

	/** {row, column}, or null before the first click. */
	public int[] getSelectedCell() {
		return cell;
	}

	void select(int row, int col) {
		cell = new int[] { row, col };
	}

	/** There is no ExtJS object behind this stand-in. */
	public JavaScriptObject getJsObj() {
		return null;
	}
}
