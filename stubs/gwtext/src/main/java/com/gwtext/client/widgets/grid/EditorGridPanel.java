/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a grid whose callers handle cell clicks (no cell editors are set by the callers). */
package com.gwtext.client.widgets.grid;

import com.gwtext.client.data.Store;

public class EditorGridPanel extends GridPanel {
	public EditorGridPanel(Store store, ColumnModel columnModel) {
		super(store, columnModel);
	}

	public void setIconCls(String cls) {
		addStyleName(cls);
	}

	public void setStripeRows(boolean stripe) {
		if (stripe)
			addStyleName("x-grid-stripe");
	}

	/** The table takes the full width in any case. */
	public void setView(GridView view) {
	}
}
