/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: reads rows of values (Object[][]) in field order. */
package com.gwtext.client.data;

public class ArrayReader extends Reader {
	public ArrayReader(RecordDef recordDef) {
		super(recordDef);
	}

	public Record[] read(Object data) {
		Object[][] rows = (Object[][]) data;
		Record[] r = new Record[rows.length];
		for (int i = 0; i < rows.length; i++)
			r[i] = recordDef.createRecord(rows[i]);
		return r;
	}
}
