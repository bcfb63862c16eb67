/*
 * RPC callback that turns a query result into grid contents in a MyGridPanel. The result is a
 * Vector whose first element is a String array of column names and whose later elements are String
 * array rows. Depending on the panel's refreshHeader flag, it either swaps the data into the
 * existing grid or builds a new store, column model and grid.
 */
package com.lanbelor.xds.gwt.service.client.dbview;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.gwtext.client.data.ArrayReader;
import com.gwtext.client.data.FieldDef;
import com.gwtext.client.data.MemoryProxy;
import com.gwtext.client.data.RecordDef;
import com.gwtext.client.data.Store;
import com.gwtext.client.data.StringFieldDef;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.grid.BaseColumnConfig;
import com.gwtext.client.widgets.grid.ColumnConfig;
import com.gwtext.client.widgets.grid.ColumnModel;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

import java.util.Vector;

public class dbInfoAsyncCallback implements AsyncCallback {
	
	MyGridPanel tablePanel;

	/**
	 * When true, the shared wait box is hidden on both success and failure.
	 */
	boolean closeMessageBox;
	
	public dbInfoAsyncCallback(MyGridPanel tablePanel, boolean closeMessageBox) {
		this.tablePanel = tablePanel;
		this.closeMessageBox = closeMessageBox;
	}
	
	public void onFailure(Throwable caught) {
		if(closeMessageBox)
			MessageBox.hide();
		MyLogger.logError(caught.getMessage());
	}

	public void onSuccess(Object result) {
		if(closeMessageBox)
			MessageBox.hide();
		
		//load data into table
		Vector rowV = (Vector)result;
		
		// A null or empty result clears an existing grid but keeps its columns; when there is no
		// grid yet, nothing is shown.
		if(rowV == null || rowV.size() == 0) {		
			
			if(tablePanel.hasTable()) {
				MemoryProxy proxy = new MemoryProxy(new Object[][]{});
				tablePanel.getTable().getStore().setDataProxy(proxy);
				tablePanel.getTable().getStore().reload();
			}
			
			return;
		}
		
		Object[][] data = _getData(rowV);
    	
		MemoryProxy proxy = new MemoryProxy(data);
	    
	    // A data-only refresh needs both refreshHeader false and an existing grid; in every other
	    // case the columns are rebuilt.
	    if(!tablePanel.isRefreshHeader() && tablePanel.hasTable()) {
	    	tablePanel.getTable().getStore().setDataProxy(proxy);	    	
	    	tablePanel.getTable().getStore().reload();
	    } else {
	    
		    // first row holds the column names
		    String[] header = (String[])rowV.get(0);
		    ColumnConfig[] columns = new ColumnConfig[header.length];
		    FieldDef[] fielddef = new FieldDef[header.length];
		    
		    for(int i=0; i < columns.length;i++) {
		    	// Each column is 100 pixels wide and sortable. Its data index equals the field
		    	// name defined at the same position, which is how the array reader's values reach
		    	// it.
		    	columns[i] = new ColumnConfig(header[i],header[i],100,true);
		    	fielddef[i] = new StringFieldDef(header[i]);
		    }
		    
		    RecordDef recordDef = new RecordDef(fielddef);
		    
		    ArrayReader reader = new ArrayReader(recordDef);
	    
		    Store store = new Store(proxy, reader);
		    store.load();
		    
		    ColumnModel columnModel = new ColumnModel((BaseColumnConfig[])columns);
		    
		    tablePanel.renewTable(store, columnModel);
		    tablePanel.addTableToPanel();	    	
	    }
	}

	/**
	 * Drops the header row: for {{"id","name"},{"1","a"},{"2","b"}} it returns
	 * {{"1","a"},{"2","b"}}, and a header-only result yields an empty array.
	 */
	private Object[][] _getData(Vector rowV) {
		Object[][] data = new Object[rowV.size()-1][];
		for(int i=1; i < rowV.size() ;i++) {
 		   String[] row = (String[])rowV.elementAt(i);
 		   data[i-1] = row;
 		}
		
		return data;
	}

}
