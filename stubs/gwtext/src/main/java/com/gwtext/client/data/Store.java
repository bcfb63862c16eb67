/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the records shown by grids and combo boxes; they redraw on each change. */
package com.gwtext.client.data;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.Command;

public class Store {
	private DataProxy proxy;
	private final Reader reader;
	private final List<Record> records = new ArrayList<Record>();
	private final List<Command> listeners = new ArrayList<Command>();

	public Store(RecordDef recordDef) {
		this(null, new ArrayReader(recordDef));
	}

	public Store(Reader reader) {
		this(null, reader);
	}

	public Store(DataProxy proxy, Reader reader) {
		this.proxy = proxy;
		this.reader = reader;
	}

	/** Called after every change of the records (grids and combo boxes redraw). */
	public void addChangeListener(Command c) {
		listeners.add(c);
	}

	private void changed() {
		for (Command c : listeners)
			c.execute();
	}

	public void setDataProxy(DataProxy proxy) {
		this.proxy = proxy;
	}

	/** Replaces the records by those the reader reads from the proxy data. */
	public void load() {
		records.clear();
		if (proxy != null)
			add(reader.read(proxy.getData()));
		changed();
	}

	public void reload() {
		load();
	}

	public void loadXmlData(String xml, boolean append) {
		if (!append)
			records.clear();
		add(reader.read(xml));
		changed();
	}

	private void add(Record[] r) {
		for (Record x : r)
			records.add(x);
	}

	public void removeAll() {
		records.clear();
		changed();
	}

	public void insert(int index, Record record) {
		records.add(index, record);
		changed();
	}

	/** Records are never edited in place here, so nothing is pending. */
	public void commitChanges() {
	}

	/** Records keep their loaded order; there is no sort state. */
	public void clearSortState(boolean reload) {
		if (reload)
			load();
	}

	public Record getAt(int index) {
		return index < 0 || index >= records.size() ? null : records.get(index);
	}

	public int getCount() {
		return records.size();
	}
}
