/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a store over rows of values. */
package com.gwtext.client.data;

public class SimpleStore extends Store {
	public SimpleStore(String[] fields, Object[][] data) {
		super(new MemoryProxy(data), new ArrayReader(def(fields)));
	}

	/** One field; each value is one record. */
	public SimpleStore(String field, Object[] data) {
		this(new String[] { field }, column(data));
	}

	private static RecordDef def(String[] fields) {
		FieldDef[] f = new FieldDef[fields.length];
		for (int i = 0; i < f.length; i++)
			f[i] = new StringFieldDef(fields[i]);
		return new RecordDef(f);
	}

	private static Object[][] column(Object[] data) {
		Object[][] rows = new Object[data.length][];
		for (int i = 0; i < data.length; i++)
			rows[i] = new Object[] { data[i] };
		return rows;
	}
}
