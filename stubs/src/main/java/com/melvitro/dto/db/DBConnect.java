/*
 * Stand-in for the maker's DTO database layer (com.melvitro.dto), which no registry serves: one
 * open JDBC connection of a datasource; null as connection once closed.
 */
package com.melvitro.dto.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.susi.DtoDSService;

public class DBConnect
{
	private final DtoDSService ds;
	private final STL stl;
	private Connection conn;

	public DBConnect(DtoDSService ds, STL stl) throws SQLException
	{
		this.ds = ds;
		this.stl = stl;
		conn = ds.getConnection();
		if (stl != null)
		{
			stl.debug("DB connection opened on " + ds.buildCfgHierarchyInfo());
		}
	}

	/** The open connection, or null after close. */
	public Connection getConnection()
	{
		return conn;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		open().setAutoCommit(autoCommit);
	}

	/** A statement for the SQL; readOnly: a forward-only, read-only result. */
	public PreparedStatement createPrepareStatment(String sql, boolean readOnly) throws SQLException
	{
		return readOnly ? open().prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
				: open().prepareStatement(sql);
	}

	/** Commits (unless auto-commit) and closes. */
	public void commitAndClose() throws SQLException
	{
		if (conn == null)
		{
			return;
		}
		try
		{
			if (!conn.getAutoCommit())
			{
				conn.commit();
			}
		}
		finally
		{
			CloseConnection();
		}
	}

	public void rollback() throws SQLException
	{
		if (conn != null && !conn.getAutoCommit())
		{
			conn.rollback();
		}
	}

	/** Closes without commit (an open transaction is rolled back by the driver). */
	public void CloseConnection() throws SQLException
	{
		if (conn == null)
		{
			return;
		}
		Connection c = conn;
		conn = null;
		c.close();
		if (stl != null)
		{
			stl.debug("DB connection closed on " + ds.buildCfgHierarchyInfo());
		}
	}

	private Connection open() throws SQLException
	{
		if (conn == null)
		{
			throw new SQLException("connection of " + ds.buildCfgHierarchyInfo() + " is closed");
		}
		return conn;
	}
}
