/*
 * Stand-in for a logged action of the maker's older logging library (com.melvitro.log.base.Action),
 * which no registry serves: the name of what a log message records, e.g. "XUA ISSUER".
 */
package com.melvitro.log.base;

public class Action
{
	private final String name;

	public Action(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
