/*
 * Stand-in for the maker's JSON library (com.lanbelor.json), which no registry serves: a JSON
 * object, an adapter over org.json.JSONObject. Nested objects and arrays come back as adapters
 * over the same org.json values, so changes to them show in this object.
 */
package com.lanbelor.json;

public class JSONObject
{
	final org.json.JSONObject json;

	public JSONObject()
	{
		this(new org.json.JSONObject());
	}

	/** Parses JSON text. */
	public JSONObject(String source) throws JSONException
	{
		try
		{
			json = new org.json.JSONObject(source);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject json)
	{
		this.json = json;
	}

	/** The value; JSONException when there is none. */
	public Object get(String key) throws JSONException
	{
		return get(key, true);
	}

	/** The value; when there is none, JSONException if mandatory, else null. */
	public Object get(String key, boolean mandatory) throws JSONException
	{
		Object v = json.opt(key);
		if (v == null && mandatory)
		{
			throw new JSONException("JSONObject[\"" + key + "\"] not found.");
		}
		return wrap(v);
	}

	/**
	 * The value as a string (numbers and booleans as their text); null when there is none,
	 * JSONException when it is an object or an array.
	 */
	public String getString(String key) throws JSONException
	{
		Object v = json.opt(key);
		if (v == null || v == org.json.JSONObject.NULL)
		{
			return null;
		}
		if (v instanceof org.json.JSONObject || v instanceof org.json.JSONArray)
		{
			throw new JSONException("JSONObject[\"" + key + "\"] is not a string.");
		}
		return v.toString();
	}

	/** The value as text, "" when there is none. */
	public String optString(String key)
	{
		return json.optString(key);
	}

	public int getInt(String key) throws JSONException
	{
		try
		{
			return json.getInt(key);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/** The object; null when there is none, JSONException when the value is no object. */
	public JSONObject getJSONObject(String key) throws JSONException
	{
		Object v = json.opt(key);
		if (v == null || v == org.json.JSONObject.NULL)
		{
			return null;
		}
		if (!(v instanceof org.json.JSONObject))
		{
			throw new JSONException("JSONObject[\"" + key + "\"] is not a JSONObject.");
		}
		return new JSONObject((org.json.JSONObject) v);
	}

	/** Sets the value (a null value removes the key) and returns this object. */
	public JSONObject put(String key, Object value) throws JSONException
	{
		try
		{
			json.put(key, unwrap(value));
			return this;
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/** Compact JSON text. */
	@Override
	public String toString()
	{
		return json.toString();
	}

	/** JSON text indented by that many spaces a level. */
	public String toString(int indentFactor) throws JSONException
	{
		try
		{
			return json.toString(indentFactor);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/** org.json objects and arrays as adapters, JSON null as null. */
	static Object wrap(Object v)
	{
		if (v instanceof org.json.JSONObject)
		{
			return new JSONObject((org.json.JSONObject) v);
		}
		if (v instanceof org.json.JSONArray)
		{
			return new JSONArray((org.json.JSONArray) v);
		}
		return v == org.json.JSONObject.NULL ? null : v;
	}

	static Object unwrap(Object v)
	{
		if (v instanceof JSONObject)
		{
			return ((JSONObject) v).json;
		}
		if (v instanceof JSONArray)
		{
			return ((JSONArray) v).json;
		}
		return v;
	}
}
