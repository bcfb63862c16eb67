/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the child fills the container. */
package com.gwtext.client.widgets.layout;

import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

public class FitLayout extends ContainerLayout {
	/** As high as the panel's body, so that the child's 100% is the body's height. */
	public Panel createBody() {
		Panel p = super.createBody();
		p.setHeight("100%");
		return p;
	}

	public void add(Panel body, Widget child, LayoutData data) {
		body.add(child);
		child.setSize("100%", "100%");
	}
}
