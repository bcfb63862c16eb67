/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: turns loaded data into records. */
package com.gwtext.client.data;

public abstract class Reader {
	protected final RecordDef recordDef;

	protected Reader(RecordDef recordDef) {
		this.recordDef = recordDef;
	}

	public abstract Record[] read(Object data);
}
