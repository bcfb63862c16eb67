/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: clicks on grid cells. */
package com.gwtext.client.widgets.grid.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.grid.GridPanel;

public interface GridCellListener {
	void onCellClick(GridPanel grid, int rowIndex, int colIndex, EventObject e);

	void onCellDblClick(GridPanel grid, int rowIndex, int colIndex, EventObject e);

	void onCellContextMenu(GridPanel grid, int rowIndex, int colIndex, EventObject e);
}
