/*
 * Pairs a read dbConnection with a write dbConnection, each built from its own DtoDSService; the
 * read side has auto-commit on and is handed out read-only, while the write side has auto-commit
 * off. Both finishing methods close the read side first and then commit or roll back the write
 * side. Each step runs even if the other fails, errors are logged, and the first one is wrapped
 * and thrown after both steps have run.
 */
package com.lanbelor.xds.utils.persitance;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.db.DBConnect;
import com.melvitro.dto.susi.DtoDSService;

public class xdsDBConnection {
  
  private dbConnection readConnection=null;
  private dbConnection writeConnection=null;
  
  public xdsDBConnection(DtoDSService dtoReadService, DtoDSService dtoWriteService, STL stl)throws CodeSystemException{
    readConnection= new dbConnection(dtoReadService, true, stl);
    writeConnection = new dbConnection(dtoWriteService,false, stl);
  }
  
  public void setReadConnectionHandledClose(){
    readConnection.setHandledClose();
  }
  
  public String getReadID(){
    return readConnection.getID();
  }
  
  public String getWriteID(){
    return writeConnection.getID();
  }
  
  public DBConnect getReadConnection() throws Exception{
    return readConnection.getConnectedDS(true);
  }
  
  public DBConnect getWriteConnection() throws Exception{
    return writeConnection.getConnectedDS(false);
  }
  
  public String getWriteConnectionDatabaseProductName()throws Exception{
    return writeConnection.getDatabaseProductName(false);
  }
  
  public void commitAndClose(STL log)throws Exception{
    Exception e=null;
    try{
      // An error here is recorded rather than thrown, so the write connection is still finished.
      readConnection.Close();
    }catch(Exception ex){ log.error(ex); e = new Exception(ex);}
    try{
      writeConnection.commitAndClose();
    }catch(Exception ex){ log.error(ex); if (e==null) e = new Exception(ex); }
    // If both steps failed, the read-side error is the one thrown and the write error is only
    // logged.
    if (e!=null) throw e;
  }
  
  public void rollbackAndClose(STL log)throws Exception{
    log.debug("rollbackAndClose read:"+readConnection.hashCode()+" write:"+writeConnection.hashCode());
    Exception e=null;
    try{
      readConnection.Close();
    }catch(Exception ex){ log.error(ex); e = new Exception(ex);}
    try{
      writeConnection.rollbackAndClose();
    }catch(Exception ex){ log.error(ex); if (e==null) e = new Exception(ex); }
    if (e!=null) throw e;
  }
}
