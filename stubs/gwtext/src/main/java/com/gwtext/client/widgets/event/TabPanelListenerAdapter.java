/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: tab panel listener with empty callbacks. */
package com.gwtext.client.widgets.event;

import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;

public class TabPanelListenerAdapter {
	/** false keeps the current tab. */
	public boolean doBeforeTabChange(TabPanel source, Panel newPanel, Panel oldPanel) {
		return true;
	}

	public void onTabChange(TabPanel source, Panel tab) {
	}
}
