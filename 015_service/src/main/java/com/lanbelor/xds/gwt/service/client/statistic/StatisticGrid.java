/*
 * Builds a collapsible GWT-Ext grid titled Logger that lists messages with a type marker, newest
 * first. _createLoggerGrid, run by the constructor, sets up the record definition and store that
 * _log later fills.
 */
package com.lanbelor.xds.gwt.service.client.statistic;

import com.gwtext.client.data.FieldDef;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.RecordDef;
import com.gwtext.client.data.Store;
import com.gwtext.client.data.StringFieldDef;
import com.gwtext.client.widgets.grid.CellMetadata;
import com.gwtext.client.widgets.grid.ColumnConfig;
import com.gwtext.client.widgets.grid.ColumnModel;
import com.gwtext.client.widgets.grid.GridPanel;
import com.gwtext.client.widgets.grid.Renderer;

public class StatisticGrid {
	// Logger Init
	private static final String ERROR="error";
	/**
	 * Serves both as the record field name and as the column's dataIndex, so it must stay equal to
	 * the "message" field defined below.
	 */
	private static final String MESSAGE="message";
	private RecordDef recordDef;
	private Store store;
	private GridPanel logPanel;

	private StatisticGrid() {
		logPanel=_createLoggerGrid();
	}

	public GridPanel getGrid() {
		return logPanel;
	}

	protected void _log(String eventType, String messsage) {
		if (recordDef!=null) {
			// add a new record to the store
			Record record = recordDef.createRecord(
					new Object[]{eventType, messsage});
			// Inserting at index 0 keeps the latest entry at the top.
			store.insert(0, record);
		}
	}

	private GridPanel _createLoggerGrid() {
		recordDef=new RecordDef(
				new FieldDef[]{
						new StringFieldDef("type"),
						new StringFieldDef("message")
				}
			);

		store=new Store(recordDef);
		
		ColumnConfig[] colconfig={
				new ColumnConfig("&nbsp", "type", 20, false, new Renderer() {
					public String render(Object value, CellMetadata cellMetadata,
							Record record, int rowIndex, int colNum, Store store) {
						// Only entries of type "error" get the red marker; the cell text itself is
						// always empty.
						if(value.equals(ERROR)) {
							cellMetadata.setHtmlAttribute("style=\"background:red;padding:2px\"");
						}
						return "";
					}
				}), 
				new ColumnConfig("Message", MESSAGE, 100, false)
		};
		// setAutoExpandColumn refers to this id, which lets the message column take the remaining
		// width.
		colconfig[1].setId("messageCol");
		ColumnModel columnModel=new ColumnModel(colconfig);
		GridPanel gridPanel=new GridPanel(store, columnModel);
		gridPanel.setTitle("Logger");
		gridPanel.setAutoExpandColumn("messageCol");
		gridPanel.setCollapsible(true);
		gridPanel.setHeight(150);
		return gridPanel;
	}	
}
