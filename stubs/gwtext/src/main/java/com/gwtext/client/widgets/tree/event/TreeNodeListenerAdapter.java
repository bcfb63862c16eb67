/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: tree node listener with empty callbacks. */
package com.gwtext.client.widgets.tree.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Node;

public class TreeNodeListenerAdapter {
	public void onClick(Node node, EventObject e) {
	}
}
