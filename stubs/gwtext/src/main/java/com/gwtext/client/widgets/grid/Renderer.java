/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: turns a cell value into HTML. */
package com.gwtext.client.widgets.grid;

import com.gwtext.client.data.Record;
import com.gwtext.client.data.Store;

public interface Renderer {
	String render(Object value, CellMetadata cellMetadata, Record record, int rowIndex, int colNum, Store store);
}
