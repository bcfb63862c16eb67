/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: row click listener with empty callbacks. */
package com.gwtext.client.widgets.grid.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.grid.GridPanel;

public class GridRowListenerAdapter {
	public void onRowClick(GridPanel grid, int rowIndex, EventObject e) {
	}

	public void onRowDblClick(GridPanel grid, int rowIndex, EventObject e) {
	}
}
