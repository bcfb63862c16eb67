/*
 * Stand-in for the maker's JSON library (com.lanbelor.json), which no registry serves: the
 * checked exception of the JSON adapters over org.json.
 */
package com.lanbelor.json;

public class JSONException extends Exception
{
	private static final long serialVersionUID = 1L;

	public JSONException(String message)
	{
		super(message);
	}

	public JSONException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
