/*
 * Keeps one on-page log as a gwt-ext grid: the singleton constructor builds the record definition,
 * store and panel together, and the static log and logError calls route through getInstance into
 * _log. Each entry is echoed to System.out, then inserted at the top of the store, so the newest
 * message shows first. Errors also pop up a MessageBox and get a red marker cell. getLogPanel
 * returns the grid for the caller to place on the page; a header tool empties it.
 */
package com.lanbelor.xds.gwt.service.client.log;

import com.gwtext.client.core.Function;
import com.gwtext.client.data.FieldDef;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.RecordDef;
import com.gwtext.client.data.Store;
import com.gwtext.client.data.StringFieldDef;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.Tool;
import com.gwtext.client.widgets.grid.CellMetadata;
import com.gwtext.client.widgets.grid.ColumnConfig;
import com.gwtext.client.widgets.grid.ColumnModel;
import com.gwtext.client.widgets.grid.GridPanel;
import com.gwtext.client.widgets.grid.Renderer;

public class MyLogger {
	private GridPanel logPanel; 
	private Store store;
	private RecordDef recordDef;
	
	/**
	 * Created on first use by getInstance, so the grid exists from the first log call onward even
	 * if no one has asked for the panel yet.
	 */
	private static MyLogger instance = null;
	private MyLogger() {
		logPanel = _createLoggerGrid();
	}
	
	public static MyLogger getInstance(){
		if(instance == null){
			instance = new MyLogger();
		}
		return instance;
	}
	private static final String ERROR = "error";
	private static final String MESSAGE = "message";
	
	/**
	 * Alerts the user before recording, so the dialog appears even though the row is also added
	 * with type "error".
	 */
	public static void logError(String messsage){
		MessageBox.alert(messsage);
		getInstance()._log(ERROR, messsage);
	}
	
	public static void log(String messsage){
		getInstance()._log(MESSAGE, messsage);
	}
	
	public GridPanel getLogPanel(){
		return logPanel;
	}

	/**
	 * Rows go in at index 0, so with messages A then B the grid shows B above A. The recordDef
	 * check only skips the insert if the grid has not been built, which cannot happen once
	 * getInstance has run.
	 */
	protected void _log(String eventType,String messsage) {
		System.out.println("messsage:"+messsage);
		if(recordDef != null)  {
			Record record = recordDef.createRecord(new Object[]{ eventType, messsage});
			store.insert(0,record);
		}
	}
	
	private GridPanel _createLoggerGrid(){
		
        recordDef = new RecordDef(
                new FieldDef[]{
                        new StringFieldDef("type"),
                        new StringFieldDef("message") 
                }
        );
        
		store = new Store(recordDef);

        // The first column shows no text: its renderer returns an empty string and only sets a red
        // background when the type equals "error", which matches the ERROR constant.
        ColumnConfig [] colconfig= { 
                new ColumnConfig("&nbsp", "type", 20, false, new Renderer() {
					public String render(Object value,
							CellMetadata cellMetadata, Record record,
							int rowIndex, int colNum, Store store) {
						// error rows get a red marker cell
						if(value.equals("error")){
							cellMetadata.setHtmlAttribute("style=\"background:red;padding:2px\"");
						}
						return "";
					}
                	
                }),
                new ColumnConfig("Message","message", 100, false),
        };
        // The id lets setAutoExpandColumn below stretch the message column over the grid's
        // remaining width.
        colconfig[1].setId("messageCol");
		ColumnModel columnModel =   new ColumnModel(colconfig);
		
		GridPanel gridPanel = new GridPanel( store, columnModel);
        gridPanel.setTitle("Logger");
        gridPanel.setAutoExpandColumn("messageCol");
        gridPanel.setCollapsible(true);
        // Removing every record then committing clears the log without leaving pending changes in
        // the store.
        gridPanel.addTool(new Tool(Tool.MINUS,new Function(){
        	public void execute(){
        		store.removeAll();
        		store.commitChanges();
        	}
        },"Clear Log"));
        gridPanel.setHeight(150);
    
        return gridPanel;
	}
	

	
}
