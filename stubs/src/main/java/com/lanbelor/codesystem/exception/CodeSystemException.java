/*
 * Stand-in for the maker's code-system configuration (com.lanbelor.codesystem), which no registry
 * serves: a configuration error (missing or wrong item or attribute).
 */
package com.lanbelor.codesystem.exception;

public class CodeSystemException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CodeSystemException(String message)
	{
		super(message);
	}

	public CodeSystemException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public CodeSystemException(Throwable cause)
	{
		super(cause);
	}
}
