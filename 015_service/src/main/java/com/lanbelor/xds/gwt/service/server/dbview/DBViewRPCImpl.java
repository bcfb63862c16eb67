/*
 * Serves the database-view RPC. Each call opens a connection for the given JNDI name through
 * DBHandl, runs one metadata lookup or query, closes the connection and returns the rows. It also
 * keeps named SQL queries: built-in ones in defSQL plus stored ones in an XML properties file in
 * the server config directory. getStoredSQL reads that file and storeSQL adds to it. Failures are
 * rethrown as new Exceptions built from the message and cause.
 */
package com.lanbelor.xds.gwt.service.server.dbview;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.xds.gwt.service.client.dbview.rpc.DBViewRPC;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class DBViewRPCImpl extends RemoteServiceServlet implements DBViewRPC
{
  @Override
  public Vector<String> getConnectionNames()
    throws Exception
  {
    try
    {
      // The local port of this request lets ConfigTool load its system list from this server when
      // the list is not yet cached.
      int port = getThreadLocalRequest().getLocalPort(); 

      DBHandl handl = new DBHandl();
      Vector<String> values = handl.getJNDINames(port);

      return values;
    }
    catch (Exception e)
    {
      throw new Exception(e.getMessage(), e.getCause());
    }
  }

  /**
   * Each RPC gets its own connection, so the JNDI lookup runs once per call and nothing is kept
   * between calls.
   */
  private Connection _getConnection(String jndiName)
    throws Exception
  {
    DBHandl handl = new DBHandl();
    return handl.connect(jndiName);
  }

  @Override
  public String[] getDatabaseNames(String jndiName)
    throws Exception
  {
    try
    {
      DBHandl handl = new DBHandl();
      Connection connection = _getConnection(jndiName);

      Vector<String> values = handl.getDatabaseNames(connection);

      handl.closeConnection(jndiName, connection);

      String[] v = new String[values.size()];
      values.copyInto(v);
      return v;
    }
    catch (Exception e)
    {
      throw new Exception(e.getMessage(), e.getCause());
    }
  }

  @Override
  public String[] getTablesNames(String jndiName, String dbName)
    throws Exception
  {
    System.out.println("getTablesNames:" + jndiName + " " + dbName);
    try
    {
      DBHandl handl = new DBHandl();
      Connection connection = _getConnection(jndiName);

      Vector<String> values = handl.getTableNames(connection, dbName);

      handl.closeConnection(jndiName, connection);

      String[] v = new String[values.size()];
      values.copyInto(v);
      return v;
    }
    catch (Exception e)
    {
      throw new Exception(e.getMessage(), e.getCause());
    }
  }

  @Override
  public Vector<String[]> getIndexes(String jndiName, String dbName, String tableName)
    throws Exception
  {
    try
    {
      DBHandl handl = new DBHandl();
      Connection connection = _getConnection(jndiName);

      Vector<String[]> values = handl.getIndexConfig(connection, dbName, tableName);

      handl.closeConnection(jndiName, connection);

      return values;
    }
    catch (Exception e)
    {
      throw new Exception(e.getMessage(), e.getCause());
    }
  }

  @Override
  public Vector<String[]> getData(String jndiName, String dbName, String tableName, int maxRows)
    throws Exception
  {
    try
    {
      DBHandl handl = new DBHandl();
      Connection connection = _getConnection(jndiName);

      // The connection is closed in a finally block, so it is released even when the query throws.
      try
      {
        Vector<String[]> values = handl.getData(connection, dbName, tableName, maxRows);

        return values;
      }
      finally
      {
        handl.closeConnection(jndiName, connection);
      }
    }
    catch (Exception e)
    {
      throw new Exception(e.getMessage(), e.getCause());
    }
  }

  @Override
  public Vector<String[]> getColumnDefinitions(String jndiName, String dbName, String tableName)
    throws Exception
  {
    try
    {
      DBHandl handl = new DBHandl();
      Connection connection = _getConnection(jndiName);

      Vector<String[]> values = handl.getColumnConfig(connection, dbName, tableName);

      handl.closeConnection(jndiName, connection);

      return values;
    }
    catch (Exception e)
    {
      throw new Exception(e.getMessage(), e.getCause());
    }
  }

  @Override
  public Vector getSQL(String jndiName, String dbName, String sql, int maxRows)
    throws Exception
  {
    try
    {
      System.out.println("sql:" + sql);
      DBHandl handl = new DBHandl();
      Connection connection = _getConnection(jndiName);
      try
      {
        // The result has the same form as DBHandl.getSQL: a header row of "table.column" names,
        // then at most maxRows data rows.
        Vector<String[]> values = handl.getSQL(connection, dbName, sql, maxRows);

        return values;
      }
      finally
      {
        handl.closeConnection(jndiName, connection);
      }
    }
    catch (Exception e)
    {
      throw new Exception(e.getMessage(), e.getCause());
    }
  }

  // built-in queries, listed ahead of the stored ones
  private static final String[][] defSQL = { { "patIDs/repuid", "select ex.value, sl.name_, sl.value from externalidentifier ex,slot sl where ex.identificationScheme = 'urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' and sl.parent = ex.registryObject and sl.name_ = 'repositoryUniqueId' group by ex.value" }, { "# of Docs", "Select count(*) from extrinsicObject" }, { "# of Subs/Folders", "Select count(*) from registryPackage" }, { "# of docs/pat Date", "select ident.value, count(*) from ExtrinsicObject doc,slot sl, ExternalIdentifier ident where doc.id = ident.registryObject and ident.identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' and sl.name_ = 'creationTime' and sl.value like '2008%' and sl.parent = doc.id group by ident.value" } };
  private static final String PROPERTY_FILE_NAME = "xdsservice.properties";

  @Override
  public String[][] getStoredSQL()
    throws Exception
  {
    try
    {
      Properties props = new Properties();

      // The file is read from the directory named by this system property, or from the current
      // directory when the property is unset.
      String path = System.getProperty("jboss.server.config.dir", ".");

      String[][] tmp = (String[][])null;
      File f = new File(new StringBuilder().append(path).append("/").append("xdsservice.properties").toString());
      // With no file, the properties stay empty and only the built-in queries are returned.
      if (f.exists())
      {
        InputStream is = new FileInputStream(f);

        props.loadFromXML(is);
        is.close();
      }

      // Built-ins fill the first slots and stored entries follow. With four built-ins and two
      // stored queries the array has six rows, with the stored ones at 4 and 5 in the properties'
      // key order.
      tmp = new String[props.size() + defSQL.length][2];

      int cnt = defSQL.length;
      Iterator it = props.keySet().iterator();
      while (it.hasNext())
      {
        tmp[cnt] = new String[2];
        tmp[cnt][0] = ((String)it.next());

        tmp[cnt][1] = props.getProperty(tmp[cnt][0]);
        ++cnt;
      }

      for (int i = 0; i < defSQL.length; ++i)
      {
        tmp[i] = new String[2];
        tmp[i][0] = defSQL[i][0];
        tmp[i][1] = defSQL[i][1];
      }
      return tmp;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // The message is prefixed with the method name, for example "getStoredSQL:" followed by the
      // original message.
      throw new Exception(new StringBuilder().append("getStoredSQL:").append(e.getMessage()).toString(), e.getCause());
    }
  }

  @Override
  public void storeSQL(String label, String value)
    throws Exception
  {
    try
    {
      Properties props = new Properties();

      String path = System.getProperty("jboss.server.config.dir", ".");

      File f = new File(new StringBuilder().append(path).append("/").append("xdsservice.properties").toString());

      // The existing file is loaded in full first because it is rewritten in full. A missing file
      // is created empty before the write.
      if (f.exists())
      {
        InputStream is = new FileInputStream(f);

        props.loadFromXML(is);
        is.close();
      }
      else {
        f.createNewFile();
      }
      // Storing under a label that already exists replaces that query.
      props.put(label, value);
      OutputStream out = new FileOutputStream(f);

      // storeToXML writes every property back in the XML form that loadFromXML reads, with
      // "XDSService" as the comment.
      props.storeToXML(out, "XDSService");
      out.flush();
      out.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new Exception(new StringBuilder().append("storeSQL:").append(e.getMessage()).toString(), e.getCause());
    }
  }
}
