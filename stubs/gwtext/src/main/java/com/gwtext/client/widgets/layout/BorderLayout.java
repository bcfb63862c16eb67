/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: north, south and west regions around a center, on a GWT DockPanel. */
package com.gwtext.client.widgets.layout;

import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.RegionPosition;

public class BorderLayout extends ContainerLayout {
	public Panel createBody() {
		DockPanel p = new DockPanel();
		p.setSize("100%", "100%");
		return p;
	}

	/** A region child without layout data goes to the center. */
	public void add(Panel body, Widget child, LayoutData data) {
		DockPanel dock = (DockPanel) body;
		BorderLayoutData d = data instanceof BorderLayoutData ? (BorderLayoutData) data : new BorderLayoutData(RegionPosition.CENTER);
		RegionPosition r = d.region;
		dock.add(child, r == RegionPosition.NORTH ? DockPanel.NORTH : r == RegionPosition.SOUTH ? DockPanel.SOUTH
				: r == RegionPosition.WEST ? DockPanel.WEST : DockPanel.CENTER);
		if (d.margins != null)
			child.getElement().getStyle().setProperty("margin", d.margins.toCss());
		if (r == RegionPosition.CENTER) {
			dock.setCellWidth(child, "100%");
			dock.setCellHeight(child, "100%");
			child.setSize("100%", "100%");
		} else if (r == RegionPosition.WEST) {
			if (d.minSize > 0)
				dock.setCellWidth(child, d.minSize + "px");
		} else if (d.minSize > 0) {
			dock.setCellHeight(child, d.minSize + "px");
		}
	}
}
