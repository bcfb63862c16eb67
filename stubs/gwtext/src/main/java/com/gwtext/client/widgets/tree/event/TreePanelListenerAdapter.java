/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: tree panel listener with empty callbacks. */
package com.gwtext.client.widgets.tree.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.tree.TreeNode;

public class TreePanelListenerAdapter {
	public void onClick(TreeNode node, EventObject e) {
	}
}
