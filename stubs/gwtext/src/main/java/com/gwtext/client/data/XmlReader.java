/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: reads the elements named record of an XML text, each field from the child element of its name. */
package com.gwtext.client.data;

import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

public class XmlReader extends Reader {
	private final String record;

	public XmlReader(String record, RecordDef recordDef) {
		super(recordDef);
		this.record = record;
	}

	public Record[] read(Object data) {
		NodeList rows = XMLParser.parse((String) data).getElementsByTagName(record);
		FieldDef[] f = recordDef.getFieldDefs();
		Record[] r = new Record[rows.getLength()];
		for (int i = 0; i < r.length; i++) {
			Element row = (Element) rows.item(i);
			Object[] values = new Object[f.length];
			for (int j = 0; j < f.length; j++) {
				NodeList n = row.getElementsByTagName(f[j].getName());
				values[j] = n.getLength() == 0 || n.item(0).getFirstChild() == null ? null
						: n.item(0).getFirstChild().getNodeValue();
			}
			r[i] = recordDef.createRecord(values);
		}
		return r;
	}
}
