/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a table of its store's records under the column headers, redrawn on each store change; clicks select rows and reach the listeners. */
package com.gwtext.client.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.TableCellElement;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlexTable;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Store;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.grid.event.GridCellListener;
import com.gwtext.client.widgets.grid.event.GridRowListenerAdapter;

/**
 * Draws the store as a GWT FlexTable that is rebuilt whole on each store change, and passes row
 * and cell clicks to the listeners; a right-click never reaches onCellContextMenu here, unlike
 * GWT-Ext, which fires it for a cell's context menu.
 */
public class GridPanel extends Panel {
	private final Table table = new Table();
	private Store store;
	private ColumnModel columnModel;
	private String autoExpandColumn;
	private RowSelectionModel selectionModel = new RowSelectionModel();
	private final CellSelectionModel cellSelectionModel = new CellSelectionModel();
	private final List<GridRowListenerAdapter> rowListeners = new ArrayList<GridRowListenerAdapter>();
	private final List<GridCellListener> cellListeners = new ArrayList<GridCellListener>();
	private final Command redraw = new Command() {
		public void execute() {
			draw();
		}
	};

	/** FlexTable that tells the cell of any event. */
	private static class Table extends FlexTable {
		int[] cell(NativeEvent e) {
			Element td = getEventTargetCell(Event.as(e));
			if (td == null)
				return null;
			TableRowElement tr = td.getParentElement().cast();
			return new int[] { tr.getSectionRowIndex(), td.<TableCellElement>cast().getCellIndex() };
		}
	}

	public GridPanel() {
		super.add(table, null);
		table.setStyleName("x-grid");
		table.setCellSpacing(0);
		table.setWidth("100%");
		setAutoScroll(true);
		table.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				int[] c = table.cell(event.getNativeEvent());
				// A click on the header row is dropped here, so headers never sort, unlike
				// GWT-Ext, where a click on a sortable column's header sorts the store.
				if (c == null || c[0] < 1)
					return;
				int row = c[0] - 1;
				EventObject e = new EventObject();
				cellSelectionModel.select(row, c[1]);
				selectionModel.select(row, store.getAt(row));
				for (GridRowListenerAdapter l : rowListeners)
					l.onRowClick(GridPanel.this, row, e);
				for (GridCellListener l : cellListeners)
					l.onCellClick(GridPanel.this, row, c[1], e);
			}
		});
		table.addDoubleClickHandler(new DoubleClickHandler() {
			public void onDoubleClick(DoubleClickEvent event) {
				int[] c = table.cell(event.getNativeEvent());
				if (c == null || c[0] < 1)
					return;
				EventObject e = new EventObject();
				for (GridRowListenerAdapter l : rowListeners)
					l.onRowDblClick(GridPanel.this, c[0] - 1, e);
				for (GridCellListener l : cellListeners)
					l.onCellDblClick(GridPanel.this, c[0] - 1, c[1], e);
			}
		});
	}

	public GridPanel(Store store, ColumnModel columnModel) {
		this();
		this.columnModel = columnModel;
		setStore(store);
	}

	public void setStore(Store store) {
		this.store = store;
		store.addChangeListener(redraw);
		draw();
	}

	public Store getStore() {
		return store;
	}

	public void setColumnModel(ColumnModel columnModel) {
		this.columnModel = columnModel;
		draw();
	}

	public ColumnModel getColumnModel() {
		return columnModel;
	}

	public void reconfigure(Store store, ColumnModel columnModel) {
		this.columnModel = columnModel;
		setStore(store);
	}

	/** This column takes the width the others leave. */
	public void setAutoExpandColumn(String id) {
		autoExpandColumn = id;
		draw();
	}

	public RowSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public void setSelectionModel(RowSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
	}

	public CellSelectionModel getCellSelectionModel() {
		return cellSelectionModel;
	}

	public void addGridRowListener(GridRowListenerAdapter listener) {
		rowListeners.add(listener);
	}

	public void addGridCellListener(GridCellListener listener) {
		cellListeners.add(listener);
	}

	/** Records keep their loaded order here (no sorting). */
	public void clearSortState(boolean reload) {
		store.clearSortState(reload);
	}

	public int getWidth() {
		return getOffsetWidth();
	}

	/** Header row, then one row per record of the store. */
	private void draw() {
		table.removeAllRows();
		if (store == null || columnModel == null)
			return;
		BaseColumnConfig[] cols = columnModel.columns;
		for (int c = 0; c < cols.length; c++) {
			// a header is HTML, as the callers' "&nbsp" shows
			table.setHTML(0, c, "<b>" + (cols[c].getHeader() == null ? "" : cols[c].getHeader()) + "</b>");
			boolean expand = autoExpandColumn != null && autoExpandColumn.equals(cols[c].getId());
			table.getCellFormatter().setWidth(0, c, expand || cols[c].width <= 0 ? "" : cols[c].width + "px");
			table.getCellFormatter().setVisible(0, c, !cols[c].isHidden());
		}
		table.getRowFormatter().setStyleName(0, "x-grid-header");
		for (int r = 0; r < store.getCount(); r++)
			for (int c = 0; c < cols.length; c++) {
				table.setHTML(r + 1, c, cols[c].cellHtml(store.getAt(r), r, c, store));
				table.getCellFormatter().setVisible(r + 1, c, !cols[c].isHidden());
			}
	}
}
