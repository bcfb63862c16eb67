/*
 * Changes the rows of one document id in every table that MPQDocCfg lists for the identity, either
 * deleting them or switching their status. Each public method builds the configuration, loops over
 * the table names and hands each table to a private helper. The helper validates its inputs, runs
 * one parameterized statement through IdentC, logs the update count and closes the statement in
 * finally. No commit or rollback happens here, so transaction handling rests with the owner of the
 * Connection. An exception on one table stops the loop, and tables processed before it stay
 * changed on that connection.
 */
package com.lanbelor.xds.impl.misc.mpq.store;

import com.lanbelor.xds.impl.misc.mpq.cfg.MPQDocCfg;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

public class MPQDocModifications {
	
	/**
	 * Tables are handled in list order, and the first exception is propagated, so later tables are
	 * not touched.
	 */
	public static void remove(Connection dbconn, String id, IdentC ident) throws Exception {
		MPQDocCfg mpqcfg = new MPQDocCfg(ident);
		List<String> tablesL = mpqcfg.getDbTableNames();
		
		for (String dbtable:tablesL) {
			_remove(dbconn, id, dbtable, ident);
		}
	}
	
	/**
	 * Only the id is bound as a parameter; the table name is concatenated into the SQL. A null or
	 * empty id or table is rejected before any statement is prepared.
	 */
	private static void _remove(Connection dbconn, String id, String table, IdentC ident) throws Exception {
		PreparedStatement upstmt=null;

		if (id == null 
				|| id.length() == 0) throw new Exception("MPQModifications._remove: missing id !"+id);
		if (table == null 
				|| table.length() == 0) throw new Exception("MPQModifications._remove: missing table !"+table);

		String sql ="";
		
		try {
	    	sql = "delete from "+table+" where id = ? ";
			
	    	upstmt = ident.prepareStatement(dbconn, sql);
	    	upstmt.setString(1, id);
	    	
	    	ident.execute(upstmt);
	    	// The update count is only logged, so deleting an id that has no row in this table is
	    	// not an error.
	    	ident.getStl().debug("upstmt.getUpdateCount():"+upstmt.getUpdateCount());
	    } catch (Exception e) 
	    	{
	    	// Logs the SQL and id for context, then rethrows the same exception unchanged.
	    	ident.getStl().debug(sql+"; id="+id);
			ident.getStl().error(e);
			throw e;
	    	} 
	    	finally {
	    	// Runs on success and failure alike, so the statement is closed even when execution
	    	// throws.
	    	ident.closeStatement(upstmt);
	    	upstmt = null;
	    	}
	}
	
	public static void setNewDocStatus(Connection dbconn, String id, String oldStatus1, String newStatus, IdentC ident) throws Exception {
		MPQDocCfg mpqcfg = new MPQDocCfg(ident);
		List<String> tablesL = mpqcfg.getDbTableNames();
		
		for (String dbtable:tablesL) {
			_setNewDocStatus(dbconn, id, oldStatus1, newStatus, dbtable, ident);
		}
	}
	
	/**
	 * Acts as a compare-and-set: the status changes only where the current status equals
	 * oldStatus1. For example, with oldStatus1 A and newStatus B, rows in A become B, and a second
	 * run matches nothing and updates 0 rows without error.
	 */
	private static void _setNewDocStatus(Connection dbconn, String id, String oldStatus1, String newStatus, String table, IdentC ident) throws Exception {
		PreparedStatement upstmt=null;

		if (id == null 
				|| id.length() == 0) throw new Exception("MPQModifications.setDeprecated: missing id !"+id);
		if (table == null 
				|| table.length() == 0) throw new Exception("MPQModifications.setDeprecated: missing table !"+table);
		if (newStatus == null 
				|| newStatus.length() == 0) throw new Exception("MPQModifications.setDeprecated:: missing newStatus !"+id);
		if (oldStatus1 == null 
				|| oldStatus1.length() == 0) throw new Exception("MPQModifications.setDeprecated:: missing oldStatus !"+id);

		String sql ="";
		
		try {
	    	sql = "update "+table+" set status = ? where id = ? and status = ? ";
			
	    	upstmt = ident.prepareStatement(dbconn, sql);
	    	upstmt.setString(1, newStatus);
	    	upstmt.setString(2, id);
	    	upstmt.setString(3, oldStatus1);

	    	// The bound values are listed in placeholder order: new status, id, then old status.
	    	ident.getStl().debug("stmt ["+upstmt.hashCode()+"] values:["+newStatus+","+id+","+oldStatus1+"]");
	    	ident.execute(upstmt);
	    	ident.getStl().debug("upstmt.getUpdateCount():"+upstmt.getUpdateCount());
	    } catch (Exception e) 
	    	{
	    	ident.getStl().debug(sql+"; id="+id);
			ident.getStl().error(e);
			throw e;
	    	} 
	    	finally {
	    	ident.closeStatement(upstmt);
	    	upstmt = null;
	    	}
	}
}
