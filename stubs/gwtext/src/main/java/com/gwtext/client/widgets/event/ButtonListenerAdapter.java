/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: button listener with empty callbacks. */
package com.gwtext.client.widgets.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.Button;

public class ButtonListenerAdapter {
	public void onClick(Button button, EventObject e) {
	}
}
