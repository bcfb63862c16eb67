/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a column showing one field of the records, through a renderer if given. */
package com.gwtext.client.widgets.grid;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.Store;

public class ColumnConfig extends BaseColumnConfig {
	private final String header;
	private final String dataIndex;
	private final Renderer renderer;
	private String id;
	private boolean hidden;

	public ColumnConfig(String header, String dataIndex, int width, boolean sortable) {
		this(header, dataIndex, width, sortable, null, null);
	}

	public ColumnConfig(String header, String dataIndex, int width, boolean sortable, Renderer renderer) {
		this(header, dataIndex, width, sortable, renderer, null);
	}

	public ColumnConfig(String header, String dataIndex, int width, boolean sortable, Renderer renderer, String id) {
		this.header = header;
		this.dataIndex = dataIndex;
		this.width = width;
		this.renderer = renderer;
		this.id = id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	String getId() {
		return id;
	}

	boolean isHidden() {
		return hidden;
	}

	String getDataIndex() {
		return dataIndex;
	}

	String getHeader() {
		return header;
	}

	/** The renderer's HTML, or the escaped value, in a div carrying the attributes the renderer set. */
	String cellHtml(Record record, int row, int col, Store store) {
		Object value = record.getAsObject(dataIndex);
		CellMetadata meta = new CellMetadata();
		String html = renderer != null ? renderer.render(value, meta, record, row, col, store)
				: SafeHtmlUtils.htmlEscape(value == null ? "" : String.valueOf(value));
		return "<div " + (meta.attr == null ? "" : meta.attr) + ">" + html + "</div>";
	}
}
