/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a multi-line text field. */
package com.gwtext.client.widgets.form;

import com.google.gwt.user.client.ui.Composite;

public class TextArea extends Composite {
	private final com.google.gwt.user.client.ui.TextArea area = new com.google.gwt.user.client.ui.TextArea();

	public TextArea() {
		initWidget(area);
	}

	public void setValue(String value) {
		area.setText(value);
	}

	public String getValueAsString() {
		return area.getText();
	}
}
