/*
 * Stand-in for the maker's JSON library (com.lanbelor.json), which no registry serves: a JSON
 * array, an adapter over org.json.JSONArray.
 */
package com.lanbelor.json;

public class JSONArray
{
	final org.json.JSONArray json;

	public JSONArray()
	{
		this(new org.json.JSONArray());
	}

	JSONArray(org.json.JSONArray json)
	{
		this.json = json;
	}

	public int length()
	{
		return json.length();
	}

	/** The value at that index; JSONException when the index is out of range. */
	public Object get(int index) throws JSONException
	{
		try
		{
			return JSONObject.wrap(json.get(index));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/** The object at that index; JSONException when there is none or it is no object. */
	public JSONObject getJSONObject(int index) throws JSONException
	{
		try
		{
			return new JSONObject(json.getJSONObject(index));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/** Appends the value and returns this array. */
	public JSONArray put(Object value)
	{
		json.put(JSONObject.unwrap(value));
		return this;
	}

	@Override
	public String toString()
	{
		return json.toString();
	}
}
