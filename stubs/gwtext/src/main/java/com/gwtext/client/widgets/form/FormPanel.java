/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a panel of labelled fields, one per row. */
package com.gwtext.client.widgets.form;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.layout.LayoutData;

public class FormPanel extends Panel {
	private final Grid rows = new Grid(0, 2);

	public FormPanel() {
		super.add(rows, null);
	}

	/** A text field goes into a new row after its label; other widgets as in a panel. */
	public void add(Widget w, LayoutData data) {
		if (!(w instanceof TextField)) {
			super.add(w, data);
			return;
		}
		int r = rows.getRowCount();
		rows.resizeRows(r + 1);
		rows.setText(r, 0, ((TextField) w).getFieldLabel());
		rows.setWidget(r, 1, w);
	}

	public void add(Widget w) {
		add(w, null);
	}

	public void setLabelWidth(int px) {
		rows.getColumnFormatter().setWidth(0, px + "px");
	}

	/** The frame is the panel border here. */
	public void setFrame(boolean frame) {
		setBorder(frame);
	}
}
