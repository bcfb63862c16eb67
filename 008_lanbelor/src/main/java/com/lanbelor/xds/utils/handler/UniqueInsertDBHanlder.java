/*
 * Uses IhesubUID as a claim table for DSUB order ids. isUnique inserts the id with its broker and
 * a timestamp, and a duplicate-key failure means another party holds it. deleteUniqueId releases
 * one id, and deleteOnStartup clears every row of one broker. All three share the single DBConnect
 * opened in the constructor, end with commitAndClose, and report failures by logging instead of
 * throwing.
 */
package com.lanbelor.xds.utils.handler;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.dsub.Tool;
import com.melvitro.dto.db.DBConnect;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UniqueInsertDBHanlder {

	private DBConnect dbconnect = null;


	/*
	 * this Class inserts ids into IhesubUID;
	 * a duplicate key means the id is already in use
	 */
	//--------------------------------------------------------------
	public UniqueInsertDBHanlder( DtoDSService dtoService, STL log ) throws Exception{
		dbconnect = new DBConnect(dtoService, log);
		// Auto-commit is on, so each insert or delete is committed as it executes. Read-only is
		// cleared because every statement here writes.
		dbconnect.setAutoCommit(true);
		dbconnect.getConnection().setReadOnly(false);
	}

	/**
	 * A null or empty broker is rejected before any SQL runs, and the exception only reaches
	 * standard output.
	 */
	public void deleteOnStartup(String broker, STL log) {
		try {
			log.info("Deleteing all IhesubUID rows for broker [" + broker+ "].");
			this._deleteOnStartup(this.dbconnect.getConnection(), broker, log);
		} catch (Exception e) {
			System.out.println("Insert Error:" + e.getMessage());
		}
		finally{
			try {
				this.dbconnect.commitAndClose();
			} catch (SQLException sqle) {
				System.out.println("Close DB:" + sqle.getMessage());
			}
		}
	}

	public void deleteUniqueId(String id, STL log) {
		try {
			this._delete(this.dbconnect.getConnection(), id, log);
		} catch (Exception e) {
			System.out.println("Insert Error:" + e.getMessage());
		}
		finally{
			try {
				this.dbconnect.commitAndClose();
			} catch (SQLException sqle) {
				System.out.println("Close DB:" + sqle.getMessage());
			}
		}
	}

	/**
	 * Returns true only when the insert succeeds. Example: an id already present fails the insert
	 * with one of the two codes checked below, which gives false with a debug line. Any other
	 * SQLException is logged as a warning and falls through to false. A null or empty id or broker
	 * throws a plain Exception, which is logged as an error and also gives false.
	 */
	public boolean isUnique(String id, String broker, STL log) {
		try {
			this._insert(this.dbconnect.getConnection(), id, broker, log);
			this.dbconnect.commitAndClose();
			return true;
		}
		catch (SQLException e) {
			// These two codes reported by the database driver are the ones treated as the id being
			// taken.
			if ( e.getErrorCode() == 1062 || e.getErrorCode() == 1586) {
				log.debug( "DSUB order already in use [" + id + "]. i'll take another dsub notification order." );
				return false;
			}
			else{
				log.warn( "Code:" +  e.getErrorCode()+ " -> " + e.getMessage() + " I'll take another dsub notification order." );
			}
		}
		catch(Exception e){
			log.error( e.getMessage() );
			return false;
		}
		finally{
			try {
				if (this.dbconnect.getConnection() != null) {
					this.dbconnect.commitAndClose();
				}
			} catch (SQLException sqle) {
				System.out.println("Close DB:" + sqle.getMessage());
			}
		}
		return false;
	}

	/**
	 * Deletes every IhesubUID row of the broker, whatever its id.
	 */
	private void _deleteOnStartup(Connection conn, String broker, STL log) throws Exception {

		if (broker == null  || broker.length() == 0) {
			throw new Exception( "UniqueSelectDBHanlder: Key <broker> is null or zero length !" );
		}

		final String sql =  new String("delete from IhesubUID where broker = ? ");

		log.debug( "UniqueSelectDBHanlder _delete:" + sql + " broker:" + broker);

		PreparedStatement stmt = null;
		try {

			stmt = conn.prepareStatement( sql );
			stmt.setString(1, broker);
			stmt.execute();
		}
		finally{
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				log.error(e);
			}
		}
	}

	private void _delete(Connection conn, String id, STL log) throws Exception {

		if (id == null  || id.length() == 0) {
			throw new Exception( "UniqueSelectDBHanlder: Key <id> is null or zero length !" );
		}

		final String sql =  new String("delete from IhesubUID where id = ? ");

		log.debug( "UniqueSelectDBHanlder _delete:" + sql + " id:" + id);

		PreparedStatement stmt = null;
		try {

			stmt = conn.prepareStatement( sql );
			stmt.setString(1, id);
			stmt.execute();
		}
		finally{
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				log.error(e);
			}
		}
	}

	private void _insert(Connection conn, String id, String broker, STL log) throws Exception {

		// The id and broker checks come before prepareStatement, so invalid keys never reach the
		// database.
		final String sql =  new String("insert into IhesubUID (id, broker, cdate)values (?,?,?) ");
		log.debug( "UniqueSelectDBHanlder _insert IhesubUID with id:" + id + " and broker: " + broker);
		if (id == null || id.length() == 0) {
			throw new Exception( "UniqueSelectDBHanlder: Key <id> is null or zero length !" );
		}
		if (broker == null || broker.length() == 0) {
			throw new Exception( "UniqueSelectDBHanlder: Key <broker identifier> is null or zero length !" );
		}
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement( sql );
			stmt.setString(1, id);
			stmt.setString(2, broker);
			// cdate is filled from Tool's timestamp string rather than by the database.
			final String datetime =  new Tool().createDateTimestampNoFormat(0L);
			stmt.setString(3, datetime);
			stmt.execute();
		}
		finally{
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException sqle) {
				System.out.println("Close STMT:" + sqle.getMessage());
			}
		}
	}
}
