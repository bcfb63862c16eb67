/*
 * Checked exception built either from a message or by wrapping another exception as its cause.
 */
package com.lanbelor.xds.exception;

public class MetadataParseException extends Exception
{
	private static final long serialVersionUID = 4170477228223955542L;

	public MetadataParseException(String exception)
	{
		super(exception);
	}

	/**
	 * The wrapped exception becomes the cause, and its toString text becomes this exception's
	 * message.
	 */
	public MetadataParseException(Exception exception)
	{
		super(exception);
	}
}
