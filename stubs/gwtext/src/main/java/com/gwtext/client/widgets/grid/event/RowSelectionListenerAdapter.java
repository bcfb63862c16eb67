/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: row selection listener with empty callbacks. */
package com.gwtext.client.widgets.grid.event;

import com.gwtext.client.data.Record;
import com.gwtext.client.widgets.grid.RowSelectionModel;

public class RowSelectionListenerAdapter {
	public void onRowSelect(RowSelectionModel sm, int rowIndex, Record record) {
	}
}
