/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a column with the row numbers. */
package com.gwtext.client.widgets.grid;

import com.gwtext.client.data.Record;
import com.gwtext.client.data.Store;

public class RowNumberingColumnConfig extends BaseColumnConfig {
	public RowNumberingColumnConfig() {
		width = 23;
	}

	String cellHtml(Record record, int row, int col, Store store) {
		return String.valueOf(row + 1);
	}

	String getHeader() {
		return "";
	}
}
