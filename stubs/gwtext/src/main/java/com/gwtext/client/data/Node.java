/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: a node of a tree. */
package com.gwtext.client.data;

import java.util.ArrayList;
import java.util.List;

public class Node {
	private static int counter = 0;
	private final String id = "ynode-" + (++counter);
	protected Node parent;
	protected final List<Node> children = new ArrayList<Node>();

	public String getId() {
		return id;
	}

	public Node getParentNode() {
		return parent;
	}

	public Node[] getChildNodes() {
		return children.toArray(new Node[children.size()]);
	}

	/** 0 for the root. */
	public int getDepth() {
		return parent == null ? 0 : parent.getDepth() + 1;
	}
}
