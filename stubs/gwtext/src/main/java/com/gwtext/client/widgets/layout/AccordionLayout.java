/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the children stacked one under the other, full width (each collapses by a click on its own title when collapsible). */
package com.gwtext.client.widgets.layout;

import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class AccordionLayout extends ContainerLayout {
	public AccordionLayout(boolean animate) {
	}

	public Panel createBody() {
		VerticalPanel p = new VerticalPanel();
		p.setWidth("100%");
		return p;
	}

	public void add(Panel body, Widget child, LayoutData data) {
		body.add(child);
		child.setWidth("100%");
	}
}
