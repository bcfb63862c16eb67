/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a layout: the GWT panel that holds a container's children, and how a child is put into it. */
package com.gwtext.client.widgets.layout;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

public class ContainerLayout {
	/** The GWT panel that holds the children; the default lays them out one after another. */
	public Panel createBody() {
		return new FlowPanel();
	}

	public void add(Panel body, Widget child, LayoutData data) {
		body.add(child);
	}
}
