/*
 * Stand-in for the maker's clinical document manager definitions (com.lanbelor.cdm), which no
 * registry serves: the kinds of order the manager takes. The numbers are the stand-in's own.
 */
package com.lanbelor.cdm.define.model;

public enum OrderType
{
	/** Delete a document when its retention time is over. */
	RTMDelete(1);

	private final int value;

	OrderType(int value)
	{
		this.value = value;
	}

	public int value()
	{
		return value;
	}

	/** The order type with that number; IllegalArgumentException for an unknown one. */
	public static OrderType valueOf(int value)
	{
		for (OrderType t : values())
		{
			if (t.value == value)
			{
				return t;
			}
		}
		throw new IllegalArgumentException("Unknown order type " + value);
	}
}
