/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a callback without arguments. */
package com.gwtext.client.core;

public interface Function {
	void execute();
}
