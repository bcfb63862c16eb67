/*
 * Checked exception carrying only a message string, with no constructor that accepts a cause.
 */
package com.lanbelor.xds.io.retrieve;

public class RepositoryUniqueIdMappingException extends Exception
{
	private static final long serialVersionUID = 9143516104850423074L;

	public RepositoryUniqueIdMappingException(String exception)
	{
		super(exception);
	}
}
