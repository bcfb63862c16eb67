/*
 * Stand-in for the maker's exception framework (com.lanbelor.exception), which no registry serves:
 * the checked exception that carries an SExceptionInfo (level, code, text) and the location where
 * it happened.
 */
package com.lanbelor.exception;

import com.lanbelor.exception.info.SExceptionInfoBase;

public class SException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final SExceptionInfoBase info;
	private String location;

	public SException(SExceptionInfoBase info, String location)
	{
		this(info, null, location, null);
	}

	public SException(SExceptionInfoBase info, String text, String location)
	{
		this(info, text, location, null);
	}

	public SException(SExceptionInfoBase info, String location, Throwable cause)
	{
		this(info, null, location, cause);
	}

	public SException(SExceptionInfoBase info, String text, String location, Throwable cause)
	{
		super(info.getCode() + ": " + (text != null ? text : info.getText()), cause);
		this.info = info;
		this.location = location;
	}

	public SExceptionInfoBase getInfo()
	{
		return info;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}
}
