/*
 * Panel that holds at most one result grid at a time. A caller builds a replacement grid with
 * renewTable, which first removes the old one, and then calls addTableToPanel to attach and size
 * it. The shared bottom toolbar with its Clear Sort button moves to each new grid, and
 * double-clicking a row opens a MyForm with that row's fields.
 */
package com.lanbelor.xds.gwt.service.client.dbview;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Store;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.Toolbar;
import com.gwtext.client.widgets.ToolbarButton;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.gwtext.client.widgets.grid.ColumnModel;
import com.gwtext.client.widgets.grid.GridPanel;
import com.gwtext.client.widgets.grid.event.GridRowListenerAdapter;
import com.gwtext.client.widgets.layout.FitLayout;

public class MyGridPanel extends Panel {

	/**
	 * Read by dbInfoAsyncCallback: true forces a new grid with new columns for every result, while
	 * false reuses an existing grid and only swaps its data.
	 */
	private boolean refreshHeader = true;
	private GridPanel table = null;
	private Toolbar bottomToolbar;
	
	public MyGridPanel(String title, boolean refreshHeader) {
		super(title);		
		setLayout(new FitLayout());
		setAutoScroll(false);
		setBaseCls("background-spirit");
		
		bottomToolbar = new Toolbar();
		bottomToolbar.addFill();	
		//toolbar with ClearSortButton
		bottomToolbar.addButton(new ToolbarButton("Clear Sort",new ButtonListenerAdapter(){
			@Override
			public void onClick(Button button, EventObject e) {
				// Acts on whichever grid is current; the toolbar is only shown once it is attached
				// to a grid.
				table.clearSortState(true);				
			}
		}));			
		
		this.refreshHeader = refreshHeader;
	}
	
	public boolean hasTable() {
		return (table != null);
	}
	
	public GridPanel getTable() {
		return table;
	}
	
	/**
	 * Returns the new grid without adding it to the panel.
	 */
	public GridPanel renewTable(Store store,ColumnModel cm) {
				
		if(table != null) {		
			remove(table.getId());			
		}
		
		table = null;
		
		table = new GridPanel(store, cm);
		table.setAutoScroll(true);
		table.setBottomToolbar(bottomToolbar);
		
		table.addGridRowListener(new GridRowListenerAdapter() {
            public void onRowDblClick(GridPanel grid, int rowIndex, EventObject e) {
            	super.onRowClick(grid, rowIndex, e);
            	MyForm form = new MyForm(grid.getStore().getAt(rowIndex));
            	form.showWindow();
            }
        });

		return table;
		
	}
	
	public void addTableToPanel() {
		add(table);
		doLayout();
		table.syncSize();
	}

	public boolean isRefreshHeader() {
		return refreshHeader;
	}

	public void setRefreshHeader(boolean refreshHeader) {
		this.refreshHeader = refreshHeader;
	}
}
