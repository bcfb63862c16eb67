/*
 * Declares the asynchronous counterpart of DBViewRPC that GWT generates a proxy for. Each method
 * takes the same arguments followed by an AsyncCallback, returns at once, and later hands the
 * remote result or exception to that callback.
 */
package com.lanbelor.xds.gwt.service.client.dbview.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface DBViewRPCAsync {

	/**
	 * Callbacks are raw, so onSuccess receives an Object that callers must cast to the synchronous
	 * return type, here Vector<String>.
	 */
	public void getConnectionNames(AsyncCallback callback);

	public void getDatabaseNames(String connectionname, AsyncCallback callback);

	public void getTablesNames(String connectionname, String database,
			AsyncCallback callback);

	public void getColumnDefinitions(String connectionname, String database,
			String table, AsyncCallback callback);

	public void getData(String connectionname, String database, String table,
			int linestoread, AsyncCallback callback);

	public void getIndexes(String connectionname, String database,
			String table, AsyncCallback callback);

	public void getSQL(String connectionname, String database, String sql,
			int linestoread, AsyncCallback callback);

	public void getStoredSQL(AsyncCallback callback);

	public void storeSQL(String sqlname, String sql, AsyncCallback callback);
}
