/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * Picks the contents of a log by their description and, when given, the simple name of their class.
 */
package com.lanbelor.translog.log.obj;

public class ErrorCallBackFilter
{
	private final String description;
	private final String className;

	public ErrorCallBackFilter(String description, String className)
	{
		this.description = description;
		this.className = className;
	}

	public boolean matches(STLContent content)
	{
		return (description == null || description.equals(content.getDescription()))
				&& (className == null || className.equals(content.getClass().getSimpleName()));
	}
}
