/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a tree node (a GWT TreeItem with icon and text) that fires its click listeners. */
package com.gwtext.client.widgets.tree;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.TreeItem;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Node;
import com.gwtext.client.widgets.tree.event.TreeNodeListenerAdapter;

/**
 * Mirrors its children in a GWT TreeItem and fires its click listeners; the text is escaped here,
 * so markup in it shows as written, unlike Ext, which renders node text as HTML.
 */
public class TreeNode extends Node {
	private final String text;
	private String icon;
	private Object userObject;
	final TreeItem item = new TreeItem();
	private final List<TreeNodeListenerAdapter> listeners = new ArrayList<TreeNodeListenerAdapter>();

	public TreeNode(String text) {
		this.text = text;
		item.setUserObject(this);
		show();
	}

	private void show() {
		item.setHTML((icon == null ? "" : "<img src=\"" + SafeHtmlUtils.htmlEscape(icon) + "\" style=\"vertical-align:middle\"> ")
				+ SafeHtmlUtils.htmlEscape(text));
	}

	public String getText() {
		return text;
	}

	public void setIcon(String icon) {
		this.icon = icon;
		show();
	}

	public void appendChild(TreeNode child) {
		child.parent = this;
		children.add(child);
		item.addItem(child.item);
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void expand() {
		item.setState(true);
	}

	public void addListener(TreeNodeListenerAdapter listener) {
		listeners.add(listener);
	}

	void fireClick(EventObject e) {
		for (TreeNodeListenerAdapter l : listeners)
			l.onClick(this, e);
	}

	/** This node or a descendant with this id. */
	TreeNode find(String id) {
		if (getId().equals(id))
			return this;
		for (Node n : children) {
			TreeNode t = ((TreeNode) n).find(id);
			if (t != null)
				return t;
		}
		return null;
	}
}
