package com.lanbelor.xds.impl.misc.ebxml.sql;

import java.util.List;

/**
 * One SQL statement with its ? parameters in order (String, or Long for numeric columns).
 */
public class PrepareSQLData {

	private final String sql;
	private final List<Object> params;

	public PrepareSQLData(String sql, List<Object> params) {
		this.sql = sql;
		this.params = params;
	}

	public String getSQL() {
		return sql;
	}

	public List<Object> getParams() {
		return params;
	}

	@Override
	public String toString() {
		return sql + " " + params;
	}
}
