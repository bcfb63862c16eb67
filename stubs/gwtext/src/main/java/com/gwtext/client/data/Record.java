/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: one row of a store. */
package com.gwtext.client.data;

public class Record {
	private final RecordDef def;
	private final Object[] values;

	Record(RecordDef def, Object[] values) {
		this.def = def;
		this.values = values;
	}

	/** The value of the field, null when the record has no such field or no value there. */
	public Object getAsObject(String field) {
		FieldDef[] f = def.getFieldDefs();
		for (int i = 0; i < f.length && i < values.length; i++)
			if (f[i].getName().equals(field))
				return values[i];
		return null;
	}

	public String getAsString(String field) {
		Object v = getAsObject(field);
		return v == null ? null : String.valueOf(v);
	}

	public String[] getFields() {
		FieldDef[] f = def.getFieldDefs();
		String[] names = new String[f.length];
		for (int i = 0; i < f.length; i++)
			names[i] = f[i].getName();
		return names;
	}
}
