/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the settings of a wait message. */
package com.gwtext.client.widgets;

public class WaitConfig {
	int interval;

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
