/*
 * Switches one cache row in table objex, objreg or objassoc between deflate-compressed and raw
 * bytes, with column cmode holding 1 for compressed and 0 for raw. The constructor loads the JDBC
 * driver; updateCacheTable checks its arguments, _selectCache reads the row by uuid and returns
 * converted bytes only when the stored mode differs from the requested one, and _updateCache
 * writes them back and commits, with a rollback on failure. connect sets the shared field
 * columnObjMessExists, which tells both the select and the update whether the text column objmess
 * is present. main handles one uuid from the command line or one per line of a file.
 */
package test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class CacheChanger {
	
	/**
	 * Loads the JDBC driver.<br/>
	 * 
	 * @param jdbc The JDBC driver class e.g.
	 * 			  <code>com.mysql.jdbc.Driver </code>
	 * 			  or <code>org.hsqldb.jdbcDriver</code>
	 *            or <code>oracle.jdbc.driver.OracleDriver</code>
	 * 			  or <code> "com.ibm.db2.jcc.DB2Driver"</code>
	 * @throws Exception if the driver class can't be loaded
	 */
	public CacheChanger(String jdbc) throws Exception {
		// Loading the class lets the driver register itself, so DriverManager.getConnection in
		// connect can find it for the URL.
		Class.forName(jdbc);  
	}

		
  /**
   * Stays false until connect runs and then reflects the table of the latest connect call on this
   * instance; the connection overload of updateCacheTable never refreshes it.
   */
  private boolean columnObjMessExists = false;
	public Connection connect(String dburl, String user, String pwd, String tableName) throws Exception {
	  Connection connection = null;
	  System.out.println("connect to db:"+dburl);
	  connection = DriverManager.getConnection(dburl, user, pwd);
	  connection.setAutoCommit(false);
	  connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
	  columnObjMessExists = _checkIfColumnExists(connection, tableName);
	  return connection;
	}
	
	private boolean _checkIfColumnExists(Connection connection, String tableName) throws Exception {
    ResultSet rsTables = connection.getMetaData().getColumns(null, null,tableName,"objmess");
    boolean found = rsTables.next();
    rsTables.close();
    return found;
	}
	
	// Returns the cache entry converted to the requested mode, or null if it is already stored that way.
	private byte[] _selectCache(Connection connection, String exID, boolean compress, String tableName) throws Exception {
	  // The table name cannot be a bind parameter, so it is concatenated; both updateCacheTable
	  // methods admit only the three known names before this runs.
	  String sql = "select objmessb,cmode from "+tableName+" where uuid = ?";
	  if (columnObjMessExists) {
	    sql = "select  objmessb,cmode,objmess from "+tableName+" where uuid = ?";
	  }
	  System.out.println("_selectCache:"+sql+" ["+exID+"]");
	  PreparedStatement stmt = connection.prepareStatement(sql);
	  ResultSet res = null;
	  try {
	    stmt.setString(1, exID);
	    byte[] tmp;
	    int cmode=0;
	    res = stmt.executeQuery();
	    int rows=0;
	    // Every branch for mode 0 or 1 returns, so the loop moves past a row only when its cmode
	    // is some other value.
	    while ( res.next() ) {
	      tmp = res.getBytes(1);
	      rows++;
	      String oldMess=null;
	      if (columnObjMessExists) {
	        oldMess = res.getString(3);
	      }
	      // Binary content shorter than two bytes counts as empty and the text column is used
	      // instead, which needs ten or more characters and is always treated as raw. Example:
	      // objmessb null and a 500-character objmess yield its UTF-8 bytes with cmode 0, so
	      // compress=true returns them deflated; without the text column such a row throws.
	      if (tmp!=null && tmp.length>=2) {
	        cmode = res.getInt(2);
	      } else {
	        if (oldMess!=null && oldMess.length()>=10) {
	          tmp = oldMess.getBytes("UTF-8");
	          cmode = 0;
	        } else {
	          throw new Exception("Found cache entry for uuid="+exID+" but column objmess and objmessb is empty.");
	        }
	      }
	      // Example: cmode 1 with compress=true returns null so nothing is written, while cmode 1
	      // with compress=false returns the inflated bytes to store.
	      if (cmode==0) {
	        if (compress) {
	          return _compress(tmp);
	        } else {
	          return null;
	        }
	      }
	      if (cmode==1) {
	        if (!compress) {
	          return _decompress(tmp);
	        } else {
	          return null;
	        }
	      }
	    }
	    // Reaching here with rows above zero means no row had mode 0 or 1, which returns null and
	    // leaves the table untouched; no row for the uuid at all is an error.
	    System.out.println("rows found:"+rows);
      if (rows==0) {
        throw new Exception("No rows found.");
      }
	    return null;
    } finally {
      if (res!=null) {
        res.close();
      }
      stmt.close();
    }
	}
				
  /**
   * Reverses _compress by inflating zlib-format data in 8 KB reads until the stream reports end;
   * null or empty input yields null.
   */
  private byte[] _decompress(byte[] str) throws Exception {
    if (str == null || str.length == 0) {
      return null;
    }
    InflaterInputStream gis=new InflaterInputStream(new ByteArrayInputStream(str) );
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    byte[] cbuf = new byte[8192];
    int len=0;
    while ( (len=gis.read(cbuf)) != -1 ) {
      bout.write(cbuf, 0, len);
    }
    return bout.toByteArray();
  }

  /**
   * DeflaterOutputStream produces zlib-format deflate data; close has to run before toByteArray
   * because it writes the final block, so reading earlier would give truncated output.
   */
  private byte[] _compress(byte[] str) throws Exception {
    if (str == null || str.length == 0) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DeflaterOutputStream gzip = new DeflaterOutputStream(out);
    gzip.write(str);
    gzip.close();
    return out.toByteArray();
  }
 

  private void _updateCache(Connection connection,
      String exID, byte[] newValue, boolean compress, String tableName) throws Exception  {
    String sql = "update "+tableName+" set  objmessb = ?, cmode = ? where uuid = ?";
    if (columnObjMessExists) {
      sql = "update "+tableName+" set  objmessb = ?, cmode = ?, objmess = ? where uuid = ?";
     }
    System.out.println("_updateCache:"+sql+" ["+exID+", "+(compress?1:0)+"]");

    PreparedStatement stmt = connection.prepareStatement(sql);
    try {
      stmt.setBytes(1, newValue);
      stmt.setInt(2, (compress?1:0));
      stmt.setString(3,exID );
      // With the text column present the statement has four parameters: index 3 is overwritten
      // from the uuid to null, clearing the text copy, and the uuid moves to index 4.
      if (columnObjMessExists) {
        stmt.setString(3, null);
        stmt.setString(4, exID);
      }
      stmt.execute();
      int cnt = stmt.getUpdateCount();
      System.out.println("_updateCache:  getUpdateCount="+cnt);
      connection.commit();
    } finally {
      stmt.close();
    }
  }
				
	/**
	 * Opens a dedicated connection, which also sets columnObjMessExists for this table, hands it
	 * to the connection overload and closes it in finally even when the update fails; the password
	 * is not checked, so null or empty passes to the driver.
	 */
	public void updateCacheTable(String dburl, String user, String pwd, final String uuid, final boolean compress, String  tableName) throws Exception {
		System.out.println("++start ++++++++");
    System.out.println("dburl:"+dburl);
    System.out.println("dbuser:"+user);
    System.out.println("docuid:"+uuid);
    if (dburl==null || dburl.length()<1) {
  		throw new Exception("Missing paramater dburl="+dburl);
  	}
  	if (user==null || user.length()<1) {
      throw new Exception("Missing paramater user="+user);
    }
    if (uuid==null || uuid.length()<1) {
    	throw new Exception("Missing paramater uuid="+uuid);
    }
    if (!"objex".equalsIgnoreCase(tableName) && !"objreg".equalsIgnoreCase(tableName) && !"objassoc".equalsIgnoreCase(tableName)){
      throw new Exception("Missing paramater tableName="+tableName+". Should be one of objex or objassoc or objreg");
    }
    
	  Connection connection = connect(dburl, user, pwd, tableName );
  	try {
  		updateCacheTable(connection, uuid, compress, tableName);
    } finally {
    	System.out.println("close db connection");
    	connection.close();
        System.out.println("--end ------------");
    }
	}
  /**
   * Works on a caller-owned connection, committing or rolling back but never closing it, and
   * relies on columnObjMessExists as an earlier connect call left it.
   */
  public void updateCacheTable(Connection connection, final String uuid, final boolean compress, String tableName) throws Exception {
    System.out.println("++start ++++++++");
    if (connection==null || connection.isClosed()) {
      throw new Exception("DB connection is null or already closed");
    }
    if (uuid==null || uuid.length()<1) {
      throw new Exception("Missing paramater uuid="+uuid);
    }
    if (!"objex".equalsIgnoreCase(tableName) && !"objreg".equalsIgnoreCase(tableName) && !"objassoc".equalsIgnoreCase(tableName)){
      throw new Exception("Missing paramater tableName="+tableName+". Should be one of objex or objassoc or objreg");
    }
    try {
      byte[] newbuffer = _selectCache(connection, uuid, compress, tableName);
      if (newbuffer!=null) {
        _updateCache(connection, uuid, newbuffer, compress, tableName);
        System.out.println("commit");
        connection.commit();
      }
    } catch (Exception ex) {
      // Any failure in the select or update rolls the transaction back before rethrowing the same
      // exception.
      ex.printStackTrace();
      System.out.println("rollback");
      connection.rollback();
      throw ex;
    }
 }

  public static void main(String[] args) {
		double time=1;
		String fileName="uuid.txt";
		String user="root";
		String pwd="";

		String dbConnectUrl="jdbc:mysql://localhost:3306/reg2?characterEncoding=utf8";
		String jdbcDriver="com.mysql.jdbc.Driver";
		String uuid=null;
		String cacheTableName = "objex";
		boolean compress=false;
		// Too few arguments only prints the usage text; the run then goes on with the defaults,
		// reading uuid.txt when no -uuid is given.
		if (args.length<2) {
		  System.out.println("params: -p<dbpwd> -u <dbuser> -jdbcdriver <e.g.: com.mysql.jdbc.Driver> -dburl <e.g.: jdbc:mysql://localhost:3306/reg2?characterEncoding=utf8> -uuid <1.42.20160301103518.81> -cacheTableName <objex/objreg/objassoc (default=objex)> -compress <true/false (default=false)> -time <seconds (default=1)>");
		}
		// Each recognised flag takes the following argument, so a flag given last without a value
		// throws ArrayIndexOutOfBoundsException.
		for (int i=0;i<args.length;i++) {
			if (args[i].equals("-time"))
				time=Double.parseDouble(args[i+1]);
			if (args[i].equals("-u"))
				user= args[i+1];
			else {
				if (args[i].equals("-p"))
					pwd= args[i+1];
				else {
				  if (args[i].equals("-jdbcdriver"))
				    jdbcDriver= args[i+1];
				  else {
				    if (args[i].equals("-dburl"))
				      dbConnectUrl= args[i+1];
				    else {
				      if (args[i].equals("-uuid"))
				        uuid= args[i+1];
				      else {
			          if (args[i].equals("-cacheTableName"))
			            cacheTableName= args[i+1];
			          else {
			            if (args[i].equals("-compress"))
			              compress= Boolean.valueOf(args[i+1]);
			          }
				      }
				    }
				  }
				}
			}
		}
		Connection connection=null;
		try {
  		CacheChanger updCache = new CacheChanger(jdbcDriver);
  	  if (uuid!=null) {
  	    updCache.updateCacheTable(dbConnectUrl, user, pwd, uuid, compress, cacheTableName);
  	  } else {
        File f = new File(fileName);
        System.out.println("Used sleep time:"+time+" sec.");
        System.out.println("Used file:"+fileName);
        System.out.println("Used Dir:"+f.getAbsolutePath());
        BufferedReader br=null;
        connection = updCache.connect(dbConnectUrl, user, pwd, cacheTableName);
        br = new BufferedReader(new FileReader(fileName));
        String line;
        try {
        while ((line = br.readLine()) != null) {
          System.out.println("read next uuid:"+line.trim()+":");
          // Lines are trimmed, and a blank line fails the uuid check, which ends the whole run
          // through the catch below.
          updCache.updateCacheTable(dbConnectUrl, user, pwd, line.trim(), compress, cacheTableName);
          Thread.currentThread();
          // The pause accepts fractions: -time 0.5 gives (long)(0.5 * 1000.0) = 500 ms.
          Thread.sleep((long)(time * 1000.0));
        }
        } finally {
          br.close();
        }
        System.out.println("END");
  	    
  	  }
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new RuntimeException(ex);
    }finally {
      try {
        if (connection!=null) {
          connection.close();
        }
      } catch (Exception ex2) {
      }
    }

	}


}
