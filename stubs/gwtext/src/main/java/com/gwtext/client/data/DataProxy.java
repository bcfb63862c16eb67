/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: where a store loads its data from. */
package com.gwtext.client.data;

public abstract class DataProxy {
	public abstract Object getData();
}
