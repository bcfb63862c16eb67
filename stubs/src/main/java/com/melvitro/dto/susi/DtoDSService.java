/*
 * Stand-in for the maker's DTO database layer (com.melvitro.dto), which no registry serves: a
 * configured JDBC datasource. Attributes jdbcUrl, user, password and optionally driver (a class
 * name to load); serviceStart checks that a driver takes the URL, getConnection opens a
 * connection.
 */
package com.melvitro.dto.susi;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.translog.log.msg.STL;

public class DtoDSService extends SusiService
{
	private static final long serialVersionUID = 1L;

	private volatile boolean started;

	@Override
	public void serviceStart(STL stl) throws Throwable
	{
		super.serviceStart(stl);
		String driver = getAttrVal("driver");
		if (driver != null)
		{
			Class.forName(driver);
		}
		String url = getAttrValNotNull("jdbcUrl");
		try
		{
			DriverManager.getDriver(url);
		}
		catch (SQLException e)
		{
			throw new CodeSystemException("no JDBC driver for " + url + " of " + buildCfgHierarchyInfo(), e);
		}
		started = true;
		stl.info("datasource " + buildCfgHierarchyInfo() + " -> " + url);
	}

	/** A new connection (the caller closes it). */
	public Connection getConnection() throws SQLException
	{
		if (!started)
		{
			throw new SQLException("datasource " + buildCfgHierarchyInfo() + " is not started");
		}
		return DriverManager.getConnection(getAttrVal("jdbcUrl"), getAttrVal("user"), getAttrVal("password"));
	}
}
