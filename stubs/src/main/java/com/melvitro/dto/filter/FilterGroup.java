/*
 * Stand-in for the maker's DTO layer (com.melvitro.dto), which no registry serves: conditions that
 * must all hold.
 */
package com.melvitro.dto.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup
{
	final List<FilterValue> values = new ArrayList<FilterValue>();

	FilterGroup(FilterValue first)
	{
		values.add(first);
	}

	public void setANDValue(FilterValue value)
	{
		values.add(value);
	}
}
