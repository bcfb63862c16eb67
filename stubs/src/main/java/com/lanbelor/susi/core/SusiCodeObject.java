/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * common base of the framework's configured nodes, with hierarchical look-ups.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CodeObject;

public class SusiCodeObject extends CodeObject
{
	private static final long serialVersionUID = 1L;

	/** Look-ups starting at this node. */
	public SusiFilter filter()
	{
		return new SusiFilter(this);
	}

	/** This node's children, then its parent's, up to the root: the first node with the key, or null. */
	public CodeObject resolveHierarchical(String key)
	{
		return filter().resolveHierarchical(key);
	}
}
