package com.lanbelor.xds.utils.handler;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.dsub.SQLSubscribeHandl;
import com.lanbelor.xds.impl.misc.dsub.Tool;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/* this Class updates the ptime of a dsub order in Ihesubsorder with the current time.
 * in case exactly one row is updated (affectedRows)
 * we are the ones that handle this update and process the dsub order
 * in case of an error or some other value we will NOT process the order
 */
public class UniqueDSUBUpdateDBHanlder {

	private IdentC ident = null;

	//--------------------------------------------------------------
	public UniqueDSUBUpdateDBHanlder(IdentC newIdent){
		this.ident = newIdent;
	}

	/**
	 * Returns false only when this caller claimed the order; any exception counts as handled by
	 * someone else. Commit and close run in every case.
	 */
	public boolean  checkIfOrderIsHandledBySomeoneElse(SQLSubscribeHandl.ihesubSelect order, STL log){

		try{
			return _checkIfOrderIsHandledBySomeoneElse(this.ident.getRegistryModifyDBConnection(), order, log);
		}
		catch(Exception e){
			log.warn( " I'll take another dsub notification order. " + e.getMessage());
			return true;
		}
		finally{
			try {
				this.ident.commitAndClose();
			} catch (Exception e) {
				log.error(e);
			}
		}
	}

	private boolean  _checkIfOrderIsHandledBySomeoneElse(Connection conn, SQLSubscribeHandl.ihesubSelect order, STL log) throws Exception {

		// The update matches only while ptime still holds the value read with the order, so of
		// concurrent callers just one gets one affected row.
		String sql =  new String("update Ihesubsorder set ptime = ? where id = ? ");
		if (order.ptime == null) {
			sql = sql.concat(" and ptime is null");
		}
		else{
			sql = sql.concat(" and ptime = ?");
		}

		log.debug( "_checkIfOrderIsHandledBySomeoneElse:" + sql);

		// Checked before the statement is prepared; the throw makes the caller treat the order as
		// taken.
		if (order.orderid == null  || order.orderid.length() == 0) {
			throw new Exception( "_checkIfOrderIsHandledBySomeoneElse: Key <id> is null or zero length !" );
		}

		// New ptime written when the order is claimed.
		final String datetime =  new Tool().createDateTimeMillistTimestampNoFormat(0L);

		PreparedStatement stmt = null;
		try {
			stmt = this.ident.prepareStatement( conn, sql );
			stmt.setString(1, datetime);
			stmt.setString(2, order.orderid);
			// Parameter 3 exists only in the "ptime = ?" form of the statement.
			if (order.ptime != null) {
				stmt.setString(3, order.ptime);
			}
			final int rowAffected = stmt.executeUpdate();
			log.debug( "_checkIfOrderIsHandledBySomeoneElse: rowAffected = " + rowAffected);

			// Zero rows means the id is gone or another handler changed ptime first.
			if (rowAffected == 1) {
				return false;
			}
			return true;
		}
		finally{
			try {
				if (stmt != null) {
					this.ident.closeStatement( stmt );
				}
			} catch (SQLException e) {
				log.error(e);
			}
		}
	}
}
