/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the region of a child in a border layout; its size starts at the minimum size. */
package com.gwtext.client.widgets.layout;

import com.gwtext.client.core.Margins;
import com.gwtext.client.core.RegionPosition;

public class BorderLayoutData extends LayoutData {
	final RegionPosition region;
	Margins margins;
	int minSize;

	public BorderLayoutData(RegionPosition region) {
		this.region = region;
	}

	public void setMargins(Margins margins) {
		this.margins = margins;
	}

	public void setMargins(int top, int left, int right, int bottom) {
		this.margins = new Margins(top, left, right, bottom);
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	/** Regions have a fixed size here (no split bar to drag), so these change nothing. */
	public void setMaxSize(int maxSize) {
	}

	public void setSplit(boolean split) {
	}

	public void setFloatable(boolean floatable) {
	}
}
