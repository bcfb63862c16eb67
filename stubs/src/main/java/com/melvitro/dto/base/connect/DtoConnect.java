/*
 * Stand-in for the maker's DTO layer (com.melvitro.dto), which no registry serves: the DTO
 * database connection. The database is a setting: the JDBC URL in the system property
 * dto.jdbc.url (or the environment variable DTO_JDBC_URL), with dto.jdbc.user and
 * dto.jdbc.password when the URL does not carry them. Writes commit at once.
 */
package com.melvitro.dto.base.connect;

import com.melvitro.dto.xds.XdsPatientDto;
import com.melvitro.dto.xds.XdsPatientDtoHandle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class DtoConnect
{
	private Connection conn;

	/** Opens the connection. */
	public void create() throws SQLException
	{
		String url = System.getProperty("dto.jdbc.url", System.getenv("DTO_JDBC_URL"));
		if (url == null)
			throw new SQLException("no DTO database: set -Ddto.jdbc.url=jdbc:...");
		conn = DriverManager.getConnection(url, System.getProperty("dto.jdbc.user"),
				System.getProperty("dto.jdbc.password"));
	}

	/** Opens the connection with a transaction isolation level of java.sql.Connection. */
	public void create(int isolation) throws SQLException
	{
		create();
		conn.setTransactionIsolation(isolation);
	}

	/** Closes the connection; nothing happens when none is open. */
	public void remove() throws SQLException
	{
		if (conn != null)
		{
			Connection c = conn;
			conn = null;
			c.close();
		}
	}

	public Connection getConnection() throws SQLException
	{
		if (conn == null)
			throw new SQLException("DtoConnect is not created");
		return conn;
	}

	public void createTable(XdsPatientDtoHandle handle) throws SQLException
	{
		try (Statement st = getConnection().createStatement())
		{
			st.execute(handle.createTableSql());
		}
	}

	public void dropTable(XdsPatientDtoHandle handle) throws SQLException
	{
		try (Statement st = getConnection().createStatement())
		{
			st.execute(handle.dropTableSql());
		}
	}

	/** Inserts the DTO into the table of each handle in labels. */
	public void insert(XdsPatientDto dto, Vector<?> labels) throws SQLException
	{
		for (Object label : labels)
			update("INSERT INTO " + ((XdsPatientDtoHandle) label).getTable() + " (xdspatid) VALUES (?)", dto.getFullID());
	}

	/** Writes the DTO's values to the row it was read from. */
	public void updateWithPk(XdsPatientDto dto, Vector<?> labels) throws SQLException
	{
		for (Object label : labels)
			update("UPDATE " + ((XdsPatientDtoHandle) label).getTable() + " SET xdspatid = ? WHERE xdspatid = ?",
					dto.getFullID(), key(dto));
	}

	public void deleteWithPk(XdsPatientDto dto, Vector<?> labels) throws SQLException
	{
		for (Object label : labels)
			update("DELETE FROM " + ((XdsPatientDtoHandle) label).getTable() + " WHERE xdspatid = ?", key(dto));
	}

	private static String key(XdsPatientDto dto)
	{
		return dto.getStoredKey() != null ? dto.getStoredKey() : dto.getFullID();
	}

	private void update(String sql, String... values) throws SQLException
	{
		try (PreparedStatement ps = getConnection().prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			ps.executeUpdate();
		}
	}
}
