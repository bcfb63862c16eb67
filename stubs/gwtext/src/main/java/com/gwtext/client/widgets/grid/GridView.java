/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: how the grid fills its width. */
package com.gwtext.client.widgets.grid;

public class GridView {
	/** Grids take the full width here in any case. */
	public void setForceFit(boolean fit) {
	}

	public void setAutoFill(boolean fill) {
	}
}
