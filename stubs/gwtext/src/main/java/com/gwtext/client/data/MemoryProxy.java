/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: data held in memory. */
package com.gwtext.client.data;

public class MemoryProxy extends DataProxy {
	private final Object[][] data;

	public MemoryProxy(Object[][] data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
