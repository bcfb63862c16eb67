/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: children side by side, each given a share of the width. */
package com.gwtext.client.widgets.layout;

import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

public class ColumnLayout extends ContainerLayout {
	public Panel createBody() {
		HorizontalPanel p = new HorizontalPanel();
		p.setWidth("100%");
		return p;
	}

	public void add(Panel body, Widget child, LayoutData data) {
		body.add(child);
		if (data instanceof ColumnLayoutData)
			((HorizontalPanel) body).setCellWidth(child, (int) (((ColumnLayoutData) data).columnWidth * 100) + "%");
	}
}
