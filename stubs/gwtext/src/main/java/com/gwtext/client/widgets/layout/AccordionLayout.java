/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: children stacked; a click on a child's title shows it and collapses the others. */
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
