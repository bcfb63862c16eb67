/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a row of fields and buttons. */
package com.gwtext.client.widgets;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.gwtext.client.widgets.form.ComboBox;

public class Toolbar extends Composite {
	private final HorizontalPanel row = new HorizontalPanel();

	public Toolbar() {
		initWidget(row);
		setStyleName("x-toolbar");
		row.setSpacing(2);
	}

	public void addField(ComboBox field) {
		row.add(field);
	}

	public void addButton(ToolbarButton button) {
		row.add(button);
	}

	/** Pushes the items after it to the right. */
	public void addFill() {
		HTML fill = new HTML("&nbsp;");
		row.add(fill);
		row.setCellWidth(fill, "100%");
	}
}
