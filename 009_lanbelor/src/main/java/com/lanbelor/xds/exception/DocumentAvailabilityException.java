/*
 * Checked exception that carries only a message string and no cause.
 */
package com.lanbelor.xds.exception;

public class DocumentAvailabilityException extends Exception
{
	private static final long serialVersionUID = -441727808266587003L;

	public DocumentAvailabilityException(String exception)
	{
		super(exception);
	}

}
