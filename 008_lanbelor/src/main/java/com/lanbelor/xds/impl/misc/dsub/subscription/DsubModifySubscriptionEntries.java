/*
 * Removes every row of a subscription id from the ihesubdoc and ihesubsubset tables, one table
 * after the other, provided DsubSubscriptionDefinition.inUse returns true. Each delete goes
 * through _remove, which binds the id as a parameter and closes its statement afterwards.
 */
package com.lanbelor.xds.impl.misc.dsub.subscription;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 *  delete the entries of a subscription id from the subscription tables
 */			
public class DsubModifySubscriptionEntries 
{
	private STL log;

	public DsubModifySubscriptionEntries(STL login)
			throws Exception 
	{
		log = login;
	}

	/**
	 * delete from ... where id = 'urn:uuid:87aa5573'
	 */
	public void deleteFromDB(String subID, IdentC ident) 
			throws Exception 
	{
		if (!DsubSubscriptionDefinition.inUse(ident)) 
			return;

		// delete from
		_remove(ident.getRegistryModifyDBConnection(), subID,  "ihesubdoc", ident);
		// Runs only if the first delete succeeded, since any failure there is rethrown.
		_remove(ident.getRegistryModifyDBConnection(), subID, "ihesubsubset", ident);
	}


	private static void _remove(Connection dbconn, String id, String table,   IdentC ident)
			throws Exception 
	{
		PreparedStatement upstmt = null;

		// A null or empty id or table name is rejected before any statement is prepared.
		if ((id == null) || (id.length() == 0))
			throw new Exception("DsubSubscriptionEntries._remove: missing id !" + id);

		if ((table == null) || (table.length() == 0))
			throw new Exception("DsubSubscriptionEntries._remove: missing table !" + table);

		String sql = "";
		try 
		{
			sql = "delete from " + table + " where id = ? ";
			upstmt = ident.prepareStatement(dbconn, sql);

			upstmt.setString(1, id);
			ident.execute(upstmt);

			ident.getStl().debug("upstmt.getUpdateCount():" + upstmt.getUpdateCount());
		}
		catch (Exception e) 
		{
			// Logs the SQL and id, then rethrows so the caller still receives the original
			// exception.
			ident.getStl().debug(sql + "; id=" + id);
			ident.getStl().error(e);
			throw e;
		}
		finally 
		{
			ident.closeStatement(upstmt);
			upstmt = null;
		}
	}

}
