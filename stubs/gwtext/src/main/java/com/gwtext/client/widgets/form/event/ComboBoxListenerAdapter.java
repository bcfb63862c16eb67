/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: combo box listener with empty callbacks. */
package com.gwtext.client.widgets.form.event;

import com.gwtext.client.data.Record;
import com.gwtext.client.widgets.form.ComboBox;

public class ComboBoxListenerAdapter {
	public void onSelect(ComboBox comboBox, Record record, int index) {
	}
}
