/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: margins of a layout region, in pixels. */
package com.gwtext.client.core;

public class Margins {
	final int top, left, right, bottom;

	public Margins(int top, int left, int right, int bottom) {
		this.top = top;
		this.left = left;
		this.right = right;
		this.bottom = bottom;
	}

	/** The CSS margin value. */
	public String toCss() {
		return top + "px " + right + "px " + bottom + "px " + left + "px";
	}
}
