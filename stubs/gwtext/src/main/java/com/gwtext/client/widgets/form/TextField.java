/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a labelled text box. */
package com.gwtext.client.widgets.form;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextBox;

/**
 * Wraps a plain GWT text box; the label is only stored, for FormPanel to show beside it.
 */
public class TextField extends Composite {
	private final TextBox box = new TextBox();
	private final String fieldLabel;

	public TextField(String fieldLabel, String name, int width) {
		initWidget(box);
		this.fieldLabel = fieldLabel;
		box.setName(name);
		box.setWidth(width + "px");
	}

	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setValue(String value) {
		box.setText(value);
	}

	public void setReadOnly(boolean readOnly) {
		box.setReadOnly(readOnly);
	}
}
