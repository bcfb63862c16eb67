/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the columns of a grid. */
package com.gwtext.client.widgets.grid;

public class ColumnModel {
	final BaseColumnConfig[] columns;

	public ColumnModel(BaseColumnConfig[] columns) {
		this.columns = columns;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getDataIndex(int col) {
		return columns[col].getDataIndex();
	}

	public void setColumnWidth(int col, int width) {
		columns[col].width = width;
	}

	/** Columns keep the records' order here (no sorting). */
	public void setDefaultSortable(boolean sortable) {
	}
}
