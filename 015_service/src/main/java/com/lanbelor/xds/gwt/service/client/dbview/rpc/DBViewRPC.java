/*
 * Declares the synchronous GWT remote service for browsing database connections, databases,
 * tables, columns, indexes and rows, running SQL and saving named SQL text. Client code does not
 * call these methods directly. Util.getInstance creates the generated asynchronous proxy, which
 * has each method again with an added callback, as DBViewRPCAsync declares.
 */
package com.lanbelor.xds.gwt.service.client.dbview.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

import java.util.Vector;

public interface DBViewRPC extends RemoteService {
	public Vector<String> getConnectionNames() throws Exception;

	public String[] getDatabaseNames(String connectionname) throws Exception;

	public String[] getTablesNames(String connectionname, String database)
			throws Exception;

	public Vector<String[]> getColumnDefinitions(String connectionname,
			String database, String table) throws Exception;

	public Vector<String[]> getData(String connectionname, String database,
			String table, int linestoread) throws Exception;

	public Vector<String[]> getIndexes(String connectionname, String database,
			String table) throws Exception;

	public Vector<String[]> getSQL(String connectionname, String database,
			String sql, int linestoread) throws Exception;

	public String[][] getStoredSQL() throws Exception;

	public void storeSQL(String sqlname, String sql) throws Exception;

	public static class Util {
		private static DBViewRPCAsync instance;

		/**
		 * Creates the proxy on the first call and binds it to the module base URL followed by
		 * DBViewRPC. Every later call returns that same instance.
		 */
		public static DBViewRPCAsync getInstance() {
			if (instance == null) {
				instance = (DBViewRPCAsync) GWT.create(DBViewRPC.class);
				// The cast works because GWT-generated proxies implement ServiceDefTarget. The
				// entry point must be set before any remote call is made.
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL()
						+ "DBViewRPC");
			}
			return instance;
		}
	}
}
