/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a panel with a GWT Tree of tree nodes; a click on a node fires its listeners, then the panel's. */
package com.gwtext.client.widgets.tree;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Node;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.tree.event.TreePanelListenerAdapter;

public class TreePanel extends Panel {
	private final Tree tree = new Tree();
	private TreeNode root;
	private boolean rootVisible = true;
	private final List<TreePanelListenerAdapter> listeners = new ArrayList<TreePanelListenerAdapter>();

	public TreePanel() {
		super.add(tree, null);
		tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			public void onSelection(SelectionEvent<TreeItem> event) {
				TreeNode node = (TreeNode) event.getSelectedItem().getUserObject();
				EventObject e = new EventObject();
				node.fireClick(e);
				for (TreePanelListenerAdapter l : listeners)
					l.onClick(node, e);
			}
		});
	}

	public void setRootNode(TreeNode root) {
		this.root = root;
		show();
	}

	/** A hidden root shows its children as the top items. */
	public void setRootVisible(boolean visible) {
		rootVisible = visible;
		show();
	}

	private void show() {
		tree.clear();
		if (root == null)
			return;
		for (Node n : root.getChildNodes())
			if (rootVisible)
				root.item.addItem(((TreeNode) n).item);
			else
				tree.addItem(((TreeNode) n).item);
		if (rootVisible)
			tree.addItem(root.item);
	}

	public TreeNode getNodeById(String id) {
		return root == null ? null : root.find(id);
	}

	public void addListener(TreePanelListenerAdapter listener) {
		listeners.add(listener);
	}
}
