/*
 * Binds the abstract persistence hooks to JDBC on the table repuris, where each row for a docuid
 * and repuid pair records where and how a document is stored. Inserts and deletes run on the
 * connection from getRepositoryModifyDBConnection, and lookups on the one from
 * getRepositorySelectDBConnection, both taken from the shared IdentC. Each hook prepares one
 * parameterised statement, runs it and closes it in a finally block. A failure while closing is
 * only logged, so the statement's own exception, if any, is the one that propagates.
 */
package com.lanbelor.xds.repository.handler.impl.misc.persist;

import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SqlPersistHandler extends PersistenceHandler<Connection> {

	/**
	 * Protected, so within the package it is built by PersistenceHandler.getPersistHandler; the
	 * superclass constructor reads the logger from Ident, which therefore must not be null.
	 */
	protected SqlPersistHandler(IdentC Ident) {
		super(Ident);
	}

	@Override
	protected void _insert(Connection conn, String docuid, String docmime,
		String repuid, String storefrm, String storekey, String docpath,
		int docs, String docda, String docdd, String lastModified,
		String compressFormat) throws Exception {

		String sql = new String(
			"insert into repuris (docuid,docmime,repuid,storefrm,storekey,docpath,docs,docda,docdd,lastm,dcomp) values (?,?,?,?,?,?,?,?,?,?,?) ");
		sysLog.debug("SQLUriHandler _insert");
		PreparedStatement stmt = null;
		try {
			// The eleven placeholders follow the column list order, so a new column needs its
			// name, a placeholder and a set call at the same index; only docs is bound as an int.
			// No commit happens here: the base insert calls commitAndClose after this returns.
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, docuid);
			stmt.setString(2, docmime);
			stmt.setString(3, repuid);
			stmt.setString(4, storefrm);
			stmt.setString(5, storekey);
			stmt.setString(6, docpath);
			stmt.setInt(7, docs);
			stmt.setString(8, docda);
			stmt.setString(9, docdd);
			stmt.setString(10, lastModified);
			stmt.setString(11, compressFormat);
			stmt.execute();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				sysLog.error(e);
			}
		}

	}

	@Override
	protected Connection _getPersistConnection() throws Exception {
		return ident.getRepositoryModifyDBConnection();
	}
	@Override
	protected Connection _getPersistReadConnection() throws Exception {
		return ident.getRepositorySelectDBConnection();
	}

	@Override
	protected void _delete(Connection conn, String docuid, String repuid)
		throws Exception {
		String sql = new String(
			"delete from repuris where  docuid = ? and repuid = ?");
		sysLog.debug("SQLUriHandler _delete:" + sql + " docuid:" + docuid
			+ " repuid:" + repuid);
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, docuid);
			stmt.setString(2, repuid);
			stmt.execute();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				sysLog.error(e);
			}
		}
	}

	@Override
	protected RepUriData _select(Connection conn, String docuid, String repuid) throws Exception {
	  if (docuid == null || docuid.length() == 0) {
      throw new Exception("SQLUriHandler: Key <docuid> is null or zero length !");
    }
    if (repuid == null || repuid.length() == 0) {
      throw new Exception("SQLUriHandler: Key <repuid> is null or zero length !");
    }
    
    String sql = new String("select docmime,storefrm,storekey,docpath,docs,docda,docdd,lastm,dcomp from repuris" + " where  docuid = ?"
        + " and repuid = ?");
    sysLog.debug("SQLUriHandler _select:" + sql + " docuid:" + docuid + " repuid:" + repuid);
    PreparedStatement stmt = null;
    ResultSet rs = null;
    RepUriData repdata = new RepUriData();
    try {
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, docuid);
      stmt.setString(2, repuid);
      rs = stmt.executeQuery();
      // Only the first matching row is read; with no row the method returns null, which is how
      // checkIfExists and fetchRepData report an unknown document.
      if (rs.next()) {
        repdata.setDocmime(rs.getString("docmime"));
        // docuid and repuid are copied from the arguments, since the query selects only the other
        // nine columns.
        repdata.setDocuid(docuid);
        repdata.setRepuid(repuid);
        repdata.setStorefrm(rs.getString("storefrm"));
        repdata.setStorekey(rs.getString("storekey"));
        repdata.setDocPath(rs.getString("docpath"));
        repdata.setDocDataDigest(rs.getString("docdd"));
        repdata.setDocDigestAlgorithm(rs.getString("docda"));
        repdata.setDocsize(rs.getInt("docs"));
        repdata.setLastModified(rs.getString("lastm"));
        repdata.setCompressFormat(rs.getString("dcomp"));
      } else {
        return null;
      }
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException e) {
        sysLog.error(e);
      }
    }
    return repdata;
	}

}
