/*
 * Wraps one DtoDSService and lazily opens a single DBConnect on first request, reusing it until a
 * close method runs. The dbconnect field is the shared state: getConnectedDS, and
 * getDatabaseProductName through it, create the DBConnect when it is absent or has no connection.
 * Close, commitAndClose and rollbackAndClose release it and set it to null, so the next request
 * opens a fresh one. Calling setHandledClose beforehand makes Close drop the reference without
 * closing the underlying connection.
 */
package com.lanbelor.xds.utils.persitance;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.db.DBConnect;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.SQLException;

public class dbConnection {

  private DtoDSService dtoService=null;
  private DBConnect dbconnect =null;
  private STL stl=null;
  private boolean useAutoCommit=false;
  private boolean selfClosedConnection=false; // if set the frontend has the knowledge to close
  
  public dbConnection(DtoDSService dtoService, boolean useAutoCommit, STL stl) throws CodeSystemException{
    _init(dtoService,useAutoCommit, stl);
  }
  
  private void _init(DtoDSService dtoService, boolean useAutoCommit, STL stl) throws CodeSystemException{
    this.dtoService=dtoService;
    this.stl=stl;
    this.useAutoCommit=useAutoCommit;
  }
  
  public String getID(){
    return dtoService.buildCfgHierarchyInfo();
  }
  
  /**
   * Auto-commit comes from the constructor flag, and the read-only flag is applied to the
   * underlying JDBC connection.
   */
  private void _connect(boolean isReadOnly)throws Exception{
    dbconnect = new DBConnect(dtoService, stl);
    dbconnect.setAutoCommit(useAutoCommit);
    dbconnect.getConnection().setReadOnly(isReadOnly);
  }
  
  /**
   * A new DBConnect is made only when none is held or the held one has no connection; otherwise
   * the existing one is returned and isReadOnly is ignored.
   */
  public DBConnect getConnectedDS(boolean isReadOnly)throws Exception{
    if ((dbconnect==null) || (dbconnect.getConnection()==null)){
      synchronized(this){
        // Checked again under the lock so that two threads that both saw no connection do not each
        // open one.
        if ((dbconnect==null) || (dbconnect.getConnection()==null)){
          _connect(isReadOnly);
        }
      }
    }
    return dbconnect;
  }
  
  public void setHandledClose(){
    selfClosedConnection=true;
  }
  
  /**
   * Neither commits nor rolls back; the reference is cleared in both branches.
   */
  public void Close()throws SQLException{
    if (dbconnect==null) return;
    if (selfClosedConnection==false){
      dbconnect.CloseConnection();    
    }else{
      stl.debug("Don't Close ReadDB connection -> selfClosedConnection ["+dbconnect.getConnection()+"]");
    }
    dbconnect=null;
  }
  
  public void commitAndClose() throws SQLException{
    if ((dbconnect==null) || (dbconnect.getConnection()==null)) return;
    dbconnect.commitAndClose();
    dbconnect=null;
  }
  
  public void rollbackAndClose()throws SQLException{
    if (dbconnect==null) return;
    // If rollback fails, the connection is still closed and dropped, and then the rollback error
    // is rethrown.
    try {
      dbconnect.rollback();
    } catch (SQLException e) {
      try {
        dbconnect.CloseConnection();
      } finally {
        dbconnect=null;
      }
      throw e;
    }
    dbconnect.commitAndClose();
    dbconnect=null;
  }
  
  public String getDatabaseProductName(boolean isReadOnly)throws Exception{
    String name = getConnectedDS(isReadOnly).getConnection().getMetaData().getDatabaseProductName();
    return name;
  }
}
