/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the selected row of a grid; selecting fires its listeners. */
package com.gwtext.client.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import com.gwtext.client.data.Record;
import com.gwtext.client.widgets.grid.event.RowSelectionListenerAdapter;

public class RowSelectionModel {
	private final List<RowSelectionListenerAdapter> listeners = new ArrayList<RowSelectionListenerAdapter>();

	public RowSelectionModel() {
	}

	/** One row at a time is selected here. */
	public RowSelectionModel(boolean singleSelect) {
	}

	public void addListener(RowSelectionListenerAdapter listener) {
		listeners.add(listener);
	}

	void select(int row, Record record) {
		for (RowSelectionListenerAdapter l : listeners)
			l.onRowSelect(this, row, record);
	}
}
