/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a column of a grid. */
package com.gwtext.client.widgets.grid;

import com.gwtext.client.data.Record;

public abstract class BaseColumnConfig {
	/** The HTML of the cell of this column in a row. */
	abstract String cellHtml(Record record, int row, int col, com.gwtext.client.data.Store store);

	abstract String getHeader();

	boolean isHidden() {
		return false;
	}

	String getDataIndex() {
		return null;
	}

	String getId() {
		return null;
	}

	int width;
}
