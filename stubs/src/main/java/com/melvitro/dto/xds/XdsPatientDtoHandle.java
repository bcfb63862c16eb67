/*
 * Stand-in for the maker's DTO layer (com.melvitro.dto), which no registry serves: the table
 * description of the XDS patient DTO. Its table is the registry's patient table xdspat (008's DDL,
 * xdsreg-patient.sql), one column xdspatid that holds the full id "id^^^&domain&ISO". Filter
 * columns: 1 the domain (the part after "^^^"), 2 the full id, 3 the patient id (the part before
 * "^^^").
 */
package com.melvitro.dto.xds;

import java.sql.ResultSet;
import java.sql.SQLException;

public class XdsPatientDtoHandle
{
	public static final String TABLE = "xdspat";

	public String getTable()
	{
		return TABLE;
	}

	/** The same table as 008's DDL. */
	public String createTableSql()
	{
		return "CREATE TABLE IF NOT EXISTS xdspat (xdspatid VARCHAR(256) NOT NULL, PRIMARY KEY (xdspatid))";
	}

	public String dropTableSql()
	{
		return "DROP TABLE IF EXISTS xdspat";
	}

	/** The SQL expression of a filter column. */
	public String column(int col)
	{
		switch (col)
		{
		case 1:
			return "SUBSTRING(xdspatid, LOCATE('^^^', xdspatid) + 3)";
		case 2:
			return "xdspatid";
		case 3:
			return "SUBSTRING_INDEX(xdspatid, '^^^', 1)";
		default:
			throw new IllegalArgumentException("XdsPatientDto has no column " + col);
		}
	}

	public XdsPatientDto read(ResultSet rs) throws SQLException
	{
		return XdsPatientDto.loaded(rs.getString("xdspatid"));
	}
}
