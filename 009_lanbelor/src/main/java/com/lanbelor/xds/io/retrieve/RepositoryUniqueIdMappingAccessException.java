/*
 * Checked exception holding only a message; with no cause constructor, an underlying exception can
 * only be described in the text.
 */
package com.lanbelor.xds.io.retrieve;

public class RepositoryUniqueIdMappingAccessException extends Exception
{
	private static final long serialVersionUID = 8332648950251170817L;

	public RepositoryUniqueIdMappingAccessException(String exception)
	{
		super(exception);
	}
}
