/*
 * Stand-in for the maker's DTO layer (com.melvitro.dto), which no registry serves: fetches the
 * DTOs that a filter selects, over the caller's connection (which it leaves open).
 */
package com.melvitro.dto.base.connect;

import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DtoSqlFetcher
{
	private final DtoConnect connect;
	private final Filter filter;

	public DtoSqlFetcher(DtoConnect connect, Filter filter)
	{
		this.connect = connect;
		this.filter = filter;
	}

	/** Every DTO of every element of the filter, in key order. */
	public ArrayList<Object> all() throws SQLException
	{
		ArrayList<Object> result = new ArrayList<Object>();
		for (FilterElement el : filter.getElements())
		{
			List<String> params = new ArrayList<String>();
			String where = el.where(params);
			String sql = "SELECT xdspatid FROM " + el.getHandle().getTable() + (where.isEmpty() ? "" : " WHERE " + where)
					+ " ORDER BY xdspatid";
			try (PreparedStatement ps = connect.getConnection().prepareStatement(sql))
			{
				for (int i = 0; i < params.size(); i++)
					ps.setString(i + 1, params.get(i));
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
						result.add(el.getHandle().read(rs));
				}
			}
		}
		return result;
	}
}
