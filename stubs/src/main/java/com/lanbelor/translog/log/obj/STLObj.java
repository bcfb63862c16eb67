/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A named value of the log's identity (type, device, actor, instance, action, policy).
 */
package com.lanbelor.translog.log.obj;

public class STLObj
{
	private final String value;

	public STLObj(String value)
	{
		this.value = value;
	}

	public Object value()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return value;
	}

	@Override
	public boolean equals(Object o)
	{
		return o != null && o.getClass() == getClass() && String.valueOf(value).equals(String.valueOf(((STLObj) o).value));
	}

	@Override
	public int hashCode()
	{
		return String.valueOf(value).hashCode();
	}
}
