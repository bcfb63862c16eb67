/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the fields of the records of a store. */
package com.gwtext.client.data;

public class RecordDef {
	private final FieldDef[] fields;

	public RecordDef(FieldDef[] fields) {
		this.fields = fields;
	}

	public FieldDef[] getFieldDefs() {
		return fields;
	}

	public Record createRecord(Object[] values) {
		return new Record(this, values);
	}
}
