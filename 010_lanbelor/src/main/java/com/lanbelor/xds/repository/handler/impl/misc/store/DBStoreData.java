/*
 * Keeps document bytes in the database table ddata, one row per document, keyed by a random UUID
 * that is saved as the record's docPath. _store renders the whole document into memory and inserts
 * it on the modify connection. _getInputStream selects it on the select connection, copies the
 * bytes, and commits and closes before returning. _delete removes the row by the same key, and
 * both connections come from the shared IdentC.
 */
package com.lanbelor.xds.repository.handler.impl.misc.store;

import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.repository.handler.impl.misc.esig.WriteDataImpl;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

public class DBStoreData extends StoreData {

  public static final String IdentStoreModeKey = "DB";

  protected DBStoreData(int mode, IdentC identp) throws Exception {
    super(mode, identp);
  }


  @Override
  protected void _delete (RepUriData repdata) throws Exception {
    sysLog.debug("DBStoreData.delete:" + repdata);
    Connection conn = ident.getRepositoryModifyDBConnection();
    PreparedStatement pstmt = null;
    try {
      // The row key is the docPath, which is the UUID that _store generated.
      pstmt = conn.prepareStatement("delete from ddata where did = ?");
      pstmt.setString(1, repdata.getDocPath());
      pstmt.execute();
    } catch (Exception e) {
      sysLog.error(e);
      throw e;
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
      } catch (Throwable e) {
        sysLog.error(e);
      }
    }

  }

  @Override
  protected InputStream _getInputStream (RepUriData repdata) throws Exception {
    Connection conn = ident.getRepositorySelectDBConnection();
    sysLog.info("open DB-Connection for retrieve from DB:" + conn.hashCode());
    ResultSet rs = null;
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("SELECT ddata FROM ddata where did = ? ");
      stmt.setString(1, repdata.getDocPath());
      rs = stmt.executeQuery();
      // A missing row is an error here rather than null, and the message carries both ids and the
      // did.
      if (false == rs.next()) { throw new Exception(
          "Can't find Document in DB. (docuid:" + repdata.getDocuid() + ", repuid:"
              + repdata.getRepuid() + ",did:" + repdata.getDocPath() + ")"); }
      // The whole column value is read into memory before the connection is released, so the
      // returned stream does not depend on the result set.
      byte[] data = rs.getBytes(1);
      rs.close();
      rs = null;
      stmt.close();
      stmt = null;
      ident.commitAndClose();
      // marks the connection as already closed for the finally block
      conn = null;
      return new ByteArrayInputStream(data);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (Throwable e) {
        sysLog.error(e);
      }
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Throwable e) {
        sysLog.error(e);
      }
      try {
        sysLog.info("1.a) close DB-Connection for retrieve from DB:" + conn);
        if (conn != null) {
          sysLog.info("1.b) close DB-Connection for retrieve from DB:" + conn.hashCode());
          // Reached only when an exception left conn set, so the connection is still committed and
          // closed on failure; errors here are printed rather than rethrown, which keeps the
          // original exception.
          ident.commitAndClose();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  private void _writeToDB (byte[] data, String did) throws Exception {
    STLPart logPart = sysLog.startPart(getClass(), "_writeToDB");
    Connection conn = ident.getRepositoryModifyDBConnection();
    PreparedStatement pstmt = null;
    try {

      pstmt = conn.prepareStatement("INSERT INTO ddata (did,ddata) VALUES (?,?)");
      pstmt.setString(1, did);
      // The flag, true by default, picks between the setBinaryStream overload that takes a length,
      // called here with -1, and the overload without one.
      boolean setBinaryStreamWithLen = ident.getAttrValBool(ConfigKeys.setBinaryStreamWithLen, true);
      sysLog.info("setBinaryStreamWithLen:" + setBinaryStreamWithLen + " data.len:" + data.length);
      if (setBinaryStreamWithLen == true) {
        pstmt.setBinaryStream(2, new ByteArrayInputStream(data), -1);
      }
      else {
        pstmt.setBinaryStream(2, new ByteArrayInputStream(data));
      }
      pstmt.execute();
    } catch (Exception e) {
      sysLog.error(e);
      throw e;
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
      } catch (Throwable e) {
        sysLog.error(e);
      }
    }
    // The log part is stopped only after a successful insert; an exception skips this line.
    sysLog.stopPart(logPart);
  }


  @Override
  protected RepUriData _store (WriteDataImpl writer, String documentUniqueID, String repositoryUniqueID,
    String mime, String lastModified, String patID, boolean alreadyExists, String mdCreationTime)
      throws Exception {
    // A random UUID names the row, so storing the same docuid twice creates two separate rows.
    String did = UUID.randomUUID().toString();
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    writer.write(bout, mime, ident.getStl());
    _writeToDB(bout.toByteArray(), did);
    RepUriData repdata = new RepUriData();
    // Only docPath and storefrm are set; no storekey is recorded because reads go to the database
    // connection from ident.
    repdata.setDocPath(did);
    repdata.setStorefrm(IdentStoreModeKey);
    return repdata;
  }


  @Override
  protected RepUriData _createIntegratedSourceRepositoryData (String documentUniqueID, String repositoryUniqueID) throws Exception {
    return null;
  }

}
