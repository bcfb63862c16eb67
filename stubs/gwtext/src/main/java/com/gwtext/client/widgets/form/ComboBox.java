/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a drop-down list of its store's records (display field shown, value field as value); a choice fires select. */
package com.gwtext.client.widgets.form;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.Store;
import com.gwtext.client.widgets.form.event.ComboBoxListenerAdapter;

public class ComboBox extends Composite {
	public static final String ALL = "all";
	public static final String REMOTE = "remote";

	private final ListBox list = new ListBox();
	private final List<ComboBoxListenerAdapter> listeners = new ArrayList<ComboBoxListenerAdapter>();
	private Store store;
	private String displayField;
	private String valueField;
	private String emptyText;
	private String fieldLabel;
	/** The value set that no record has (shown as the empty choice). */
	private String value;

	public ComboBox() {
		initWidget(list);
		list.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				int i = list.getSelectedIndex() - 1;
				value = null;
				if (i >= 0)
					for (ComboBoxListenerAdapter l : listeners)
						l.onSelect(ComboBox.this, store.getAt(i), i);
			}
		});
		fill();
	}

	public void setStore(Store store) {
		this.store = store;
		store.addChangeListener(new Command() {
			public void execute() {
				fill();
			}
		});
		fill();
	}

	public Store getStore() {
		return store;
	}

	/** Item 0 is the empty choice (empty text or the value no record has), then one per record. */
	private void fill() {
		String v = getValue();
		list.clear();
		list.addItem(value != null && value.length() > 0 ? value : emptyText == null ? "" : emptyText);
		for (int i = 0; store != null && i < store.getCount(); i++)
			list.addItem(text(store.getAt(i), displayField));
		select(v);
	}

	private String text(Record r, String field) {
		String s = field == null ? r.getAsString(r.getFields()[0]) : r.getAsString(field);
		return s == null ? "" : s;
	}

	private void select(String v) {
		list.setSelectedIndex(0);
		for (int i = 0; v != null && store != null && i < store.getCount(); i++) {
			Record r = store.getAt(i);
			if (v.equals(text(r, valueField == null ? displayField : valueField)) || v.equals(text(r, displayField))) {
				list.setSelectedIndex(i + 1);
				value = null;
				return;
			}
		}
	}

	public void setDisplayField(String field) {
		displayField = field;
		fill();
	}

	public void setValueField(String field) {
		valueField = field;
	}

	/** The value of the chosen record's value field (display field without one), else the value set. */
	public String getValue() {
		int i = list.getSelectedIndex() - 1;
		if (i >= 0 && store != null && store.getAt(i) != null)
			return text(store.getAt(i), valueField == null ? displayField : valueField);
		return value;
	}

	public void setValue(String v) {
		value = v;
		list.setSelectedIndex(0);
		fill();
	}

	public void setEmptyText(String text) {
		emptyText = text;
		fill();
	}

	public void setFieldLabel(String label) {
		fieldLabel = label;
	}

	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setWidth(int px) {
		setWidth(px + "px");
	}

	public void addListener(ComboBoxListenerAdapter listener) {
		listeners.add(listener);
	}

	/** A list box offers only its records: not editable, selection forced, all shown. */
	public void setEditable(boolean editable) {
	}

	public void setForceSelection(boolean force) {
	}

	public void setTriggerAction(String action) {
	}

	public void setMode(String mode) {
	}
}
