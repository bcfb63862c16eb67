/*
 * Reads database structure and query results over JDBC for the data sources that the XDS config
 * names. Connections come from DBConnectionPool through connect and go back through
 * closeConnection. The other methods take an open connection, choose Oracle or generic arguments
 * for DatabaseMetaData, and return Vectors. Table results consist of a header row of column names
 * followed by one String array per row.
 */
package com.lanbelor.xds.gwt.service.server.dbview;

import com.lanbelor.xds.gwt.service.server.config.ConfigTool;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

public class DBHandl
{
  public Vector<String> getJNDINames(int port)
    throws Exception
  {
    Vector<String> dsV = new ConfigTool().getXdsDS(port);

    System.out.println(dsV);

    return dsV;
  }

  private boolean _isOracle(DatabaseMetaData dbmd) throws Exception {
    boolean stat = false;
    String product = dbmd.getDatabaseProductName();
    if (product == null)
      return false;
    // The product name is matched case-insensitively anywhere in the string, so "Oracle" and
    // "ORACLE Database" both count.
    if (product.toUpperCase().indexOf("ORACLE") != -1)
      stat = true;
    else {
      stat = false;
    }
    return stat;
  }

  public Vector<String> getDatabaseNames(Connection connection)
    throws Exception
  {
    Vector<String> config = new Vector<String>();

    DatabaseMetaData dbmd = connection.getMetaData();
    _isOracle(dbmd);

    // Oracle exposes databases as schemas, others as catalogs
    ResultSet rs = null;
    if (_isOracle(dbmd))
      rs = dbmd.getSchemas();
    else
      rs = dbmd.getCatalogs();
    ResultSetMetaData md = rs.getMetaData();
    int cnt = md.getColumnCount();
    while (rs.next())
    {
      // Every column of each row is appended, so a two-column result adds two entries per schema
      // or catalog.
      for (int i = 1; i <= cnt; ++i)
      {
        md.getColumnName(i);
        config.addElement(rs.getString(i));
      }
    }
    rs.close();

    return config;
  }

  public Vector<String> getTableNames(Connection connection, String dbName)
    throws Exception
  {
    Vector<String> config = new Vector<String>();

    DatabaseMetaData dbmd = connection.getMetaData();
    ResultSet rs = null;
    // For Oracle, dbName is the schema pattern and "%" matches all tables. Elsewhere dbName is the
    // catalog, with null schema and table patterns and an empty type array.
    if (_isOracle(dbmd))
      rs = dbmd.getTables(null, dbName, "%", null);
    else
      rs = dbmd.getTables(dbName, null, null, new String[0]);
    ResultSetMetaData md = rs.getMetaData();
    md.getColumnCount();
    while (rs.next())
    {
      config.addElement(rs.getString("TABLE_NAME"));
    }
    rs.close();

    return config;
  }

  public Vector<String[]> getColumnConfig(Connection connection, String dbName, String tableName)
    throws Exception
  {
    Vector<String[]> config = new Vector<String[]>();

    DatabaseMetaData dbmd = connection.getMetaData();
    ResultSet rs = null;
    if (_isOracle(dbmd))
      rs = dbmd.getColumns(null, dbName, tableName, null);
    else {
      // tableName is a JDBC pattern, so '_' or '%' in it can match more than one table.
      rs = dbmd.getColumns(dbName, null, tableName, null);
    }
    ResultSetMetaData md = rs.getMetaData();
    int cnt = md.getColumnCount();

    // The first row holds the metadata's column names, so the Vector has one more element than the
    // number of column descriptions.
    String[] header = new String[cnt];
    for (int i = 0; i < cnt; ++i) {
      header[i] = md.getColumnName(i + 1);
    }

    config.addElement(header);

    while (rs.next()) {
      String[] values = new String[cnt];
      for (int i = 0; i < cnt; ++i) {
        values[i] = rs.getString(i + 1);
      }
      config.addElement(values);
    }
    rs.close();

    return config;
  }

  public Vector<String[]> getIndexConfig(Connection connection, String dbName, String tableName)
    throws Exception
  {
    Vector<String[]> config = new Vector<String[]>();

    DatabaseMetaData dbmd = connection.getMetaData();
    ResultSet result = null;
    if (_isOracle(dbmd))
      result = dbmd.getIndexInfo(null, dbName, tableName, false, true);
    else
      result = dbmd.getIndexInfo(dbName, null, tableName, false, true);
    ResultSetMetaData md = result.getMetaData();
    int cnt = md.getColumnCount();
    String[] header = new String[cnt];
    for (int i = 0; i < cnt; ++i) {
      header[i] = md.getColumnName(i + 1);
    }

    config.addElement(header);

    while (result.next()) {
      String[] values = new String[cnt];
      for (int i = 0; i < cnt; ++i) {
        values[i] = result.getString(i + 1);
      }
      config.addElement(values);
    }

    result.close();
    return config;
  }

  public Vector<String[]> getSQL(Connection connection, String dbName, String sql, int maxRows)
    throws Exception
  {
    Vector<String[]> config = new Vector<String[]>();

    // The current catalog is saved so the finally block can restore it after a temporary switch to
    // dbName. A null or empty dbName leaves the catalog alone.
    String cat = connection.getCatalog();
    if ((dbName != null) && (dbName.length() > 0)) {
      connection.setCatalog(dbName);
    }
    Statement s = null;
    ResultSet result = null;
    try {
      s = connection.createStatement();

      result = s.executeQuery(sql);
      ResultSetMetaData md = result.getMetaData();
      int cnt = md.getColumnCount();
      String[] header = new String[cnt];
      String tmp = "";
      for (int i = 0; i < cnt; ++i) {
        tmp = md.getTableName(i + 1);
        // Header cells read "table.column"; a column with an empty table name gives a cell that
        // starts with the dot.
        header[i] = tmp.concat("." + md.getColumnName(i + 1));
      }
      config.addElement(header);

      // At most maxRows data rows follow the header; with maxRows 0 or less, only the header is
      // returned.
      while ((result.next()) && (maxRows > 0)) {
        String[] values = new String[cnt];
        for (int i = 0; i < cnt; ++i) {
          values[i] = result.getString(i + 1);
        }
        config.addElement(values);
        --maxRows;
      }
    } finally {
      try {
        if (result != null)
          result.close();
        if (s != null)
          s.close();
      } finally {
        // The catalog is reset in a nested finally, so it is restored even if closing the result
        // set or statement throws.
        if ((dbName != null) && (dbName.length() > 0)) {
          connection.setCatalog(cat);
        }
      }
    }

    return config;
  }

  public Vector<String[]> getData(Connection connection, String dbName, String tableName, int maxRows) throws Exception {
    // tableName goes into the query text exactly as given, so it must already be a valid table
    // reference for the database.
    return getSQL(connection, dbName, "select * from " + tableName, maxRows);
  }

  public void closeConnection(String jndiName, Connection connection) throws Exception
  {
    DBConnectionPool.getInstance().closeConnection(connection);
  }

  public Connection connect(String jndiName)
    throws Exception
  {
    DBConnectionPool dbConnectionPool = DBConnectionPool.getInstance();
    return dbConnectionPool.getConnectionFor(jndiName);
  }
}
