/*
 * Hands out JDBC connections by looking up a DataSource by JNDI name on every request, and closes
 * them after logging their SQL warnings. One shared instance comes from getInstance, and it holds
 * no connections itself.
 */
package com.lanbelor.xds.gwt.service.server.dbview;

import java.sql.Connection;
import java.sql.SQLWarning;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DBConnectionPool {
	private static DBConnectionPool instance;

	private DBConnectionPool() {
	}

	public static DBConnectionPool getInstance() {
		if (instance == null) {
			instance = new DBConnectionPool();
		}
		return instance;
	}

	public synchronized void closeConnection(Connection conn) throws Exception {
		try {
			// The warning chain is printed and then cleared. A failure while doing so is only
			// logged, so the connection is still closed.
			SQLWarning sqlwarn = conn.getWarnings();
			while (sqlwarn != null) {
				System.out.println("Warning description: "
						+ sqlwarn.getMessage());
				System.out.println("SQLSTATE: " + sqlwarn.getSQLState());
				System.out.println("Error code: " + sqlwarn.getErrorCode());
				sqlwarn = sqlwarn.getNextWarning();
			}
			conn.clearWarnings();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.close();

		System.out.println("closeConnection:");
	}

	private DataSource _getDS(String databaseDSName) throws Exception {
		Context ctx = null;
		try {
			ctx = new InitialContext();
			System.out.println("_getDS:" + databaseDSName);
			DataSource ds = (DataSource) ctx.lookup(databaseDSName);
			// A new InitialContext is created and closed for each lookup. On failure it is also
			// closed before the exception is rethrown.
			ctx.close();

			return ds;
		} catch (Exception e) {
			e.printStackTrace();
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
			throw e;
		}
	}

	public synchronized Connection getConnectionFor(String jndiName)
			throws Exception {
		DataSource ds = _getDS(jndiName);
		Connection con = ds.getConnection();
		// Connections are returned with auto-commit off, so any changes stay uncommitted unless
		// the caller commits.
		con.setAutoCommit(false);

		System.out.println("getConnectionFor:" + jndiName);
		return con;
	}
}
