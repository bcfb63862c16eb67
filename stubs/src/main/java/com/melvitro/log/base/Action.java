/*
 * Stand-in for the maker's logging base (com.melvitro.log.base), which no registry serves: the
 * name of a logged action.
 */
package com.melvitro.log.base;

public class Action {
	private final String name;

	public Action(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
