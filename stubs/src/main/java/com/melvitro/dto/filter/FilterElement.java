/*
 * Stand-in for the maker's DTO layer (com.melvitro.dto), which no registry serves: the part of a
 * filter for one DTO table, its groups joined with AND. where() writes the SQL condition with one
 * '?' per value and adds the values in order.
 */
package com.melvitro.dto.filter;

import com.melvitro.dto.xds.XdsPatientDtoHandle;

import java.util.ArrayList;
import java.util.List;

public class FilterElement
{
	private final XdsPatientDtoHandle handle;
	private final List<FilterGroup> groups = new ArrayList<FilterGroup>();

	FilterElement(XdsPatientDtoHandle handle)
	{
		this.handle = handle;
	}

	public XdsPatientDtoHandle getHandle()
	{
		return handle;
	}

	public FilterGroup createANDFilterGroup(FilterValue value)
	{
		FilterGroup group = new FilterGroup(value);
		groups.add(group);
		return group;
	}

	/** The condition, "" when there is none. */
	public String where(List<String> params)
	{
		StringBuilder sql = new StringBuilder();
		for (FilterGroup group : groups)
		{
			sql.append(sql.length() == 0 ? "(" : " AND (");
			for (int i = 0; i < group.values.size(); i++)
			{
				FilterValue v = group.values.get(i);
				sql.append(i == 0 ? "" : " AND ").append(handle.column(v.column)).append(' ').append(v.operator)
						.append(" ?");
				params.add(v.value);
			}
			sql.append(')');
		}
		return sql.toString();
	}
}
