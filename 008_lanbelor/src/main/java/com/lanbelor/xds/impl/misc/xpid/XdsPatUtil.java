/*
 * Keeps the set of xdspatid keys in the xdspat table: the public methods look up, add, replace or
 * remove one key, each taking a connection from the IdentC given to the constructor (select
 * connection for lookups, modify connection for changes). Each private helper runs one
 * parameterised statement through IdentC, logs it to the IdentC logger and standard output, and
 * closes the statement in a finally block, logging rather than rethrowing a SQLException from the
 * close.
 */
package com.lanbelor.xds.impl.misc.xpid;

import com.lanbelor.xds.utils.base.IdentC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class XdsPatUtil {
	
	private IdentC Ident;

	public XdsPatUtil(Object ident) {
		// The argument must be an IdentC, or this cast throws ClassCastException.
		Ident = (IdentC) ident;
	}
	
	public void insertIfNotExists(String xdspatid) throws Exception {
		
		// если значение уже есть в XdsPat, ничего не делать
		String exists = select(xdspatid);
		// A match ends the call before a modify connection is taken, so repeating the call with
		// the same key adds no second row.
		if (exists != null && xdspatid.equals(exists)) {
			return ;
		}
		Connection conn = Ident.getRegistryModifyDBConnection();
		_insert(conn, xdspatid);		
	}
	
	public String select(String xdspatid) throws Exception{
		
		String value = null;
		Connection conn = Ident.getRegistrySelectDBConnection();
		value= _select(conn, xdspatid);		
		return value ;
	}
	
 	public void update(String xdspatid, String old_xdspatid) throws Exception{
 		
 		Connection conn = Ident.getRegistryModifyDBConnection();
 		// Deleting first means that when both keys are equal, say "A" and "A", the row is removed,
 		// the lookup finds nothing and "A" is inserted again.
 		_delete(conn, old_xdspatid);
 		String value= _select(conn, xdspatid);
 		// есть ли такое значение, если нет то добавить
 		if (value == null || value.length() == 0) {
 			_insert(conn, xdspatid);
 		}
	}
 	
 	public void delete(String xdspatid) throws Exception {
 		
 		Connection conn = Ident.getRegistryModifyDBConnection();
 		_delete(conn, xdspatid);
 	}	
	
 	//----------------------------------------------
 	//      Private Methods
 	//----------------------------------------------
 	
    private void _insert (Connection conn, String xdspatid) throws Exception{
    	
    	String sql = new String("insert into xdspat (xdspatid)" + "values (?) ");
    	Ident.getStl().debug("XdsPatUtil _insert ["+ sql + "] xdspatid [" + xdspatid +"]");
		// An empty string passes this check and is inserted, while _delete rejects it.
		if (xdspatid == null)
			throw new Exception("XdsPatUtil: Key <xdspatid> is null ");
		
		System.out.println("XdsPatUtil _insert ["+ sql + "] xdspatid [" + xdspatid +"]");
		
		PreparedStatement stmt = null;
		try {
			stmt = Ident.prepareStatement(conn, sql);
			stmt.setString(1, xdspatid);
			Ident.execute(stmt);
		} finally {
			try {
				Ident.closeStatement(stmt);
			} catch (SQLException e) {
				Ident.getStl().error(e);
			}
		}

    }
    	
            
    private void _delete (Connection conn, String xdspatid) throws Exception {
    	
    	// A null or empty old key makes update throw here, before any lookup or insert of the new
    	// key.
    	if (xdspatid == null || xdspatid.length() == 0) 
    		throw new Exception("XdsPatUtil: Key <xdspatid> is null or zero length !");
    		
    	String sql = new String("delete from xdspat where xdspatid = ?");
    	Ident.getStl().debug("XdsPatUtil _delete ["+ sql + "] xdspatid [" + xdspatid +"]");
    	
    	System.out.println("XdsPatUtil _delete ["+ sql + "] xdspatid [" + xdspatid +"]");
    	
    	PreparedStatement stmt = null;
		try {
			stmt = Ident.prepareStatement(conn, sql);
			stmt.setString(1, xdspatid);
			Ident.execute(stmt);
		} finally {
			try {
				Ident.closeStatement(stmt);
			} catch (SQLException e) {
				Ident.getStl().error(e);
			}
		}
    	
    }
      
    private String _select (Connection conn, String xdspatid) throws Exception {
    	
		String value=null;
		String sql = new String("select xdspatid from xdspat where xdspatid = ? ");
		
		System.out.println("XdsPatUtil _select ["+ sql + "] xdspatid [" + xdspatid +"]");
		Ident.getStl().debug("XdsPatUtil _select ["+ sql + "] xdspatid [" + xdspatid +"]");
		
        PreparedStatement stmt = null;
        try {
            stmt = Ident.prepareStatement(conn, sql);
            stmt.setString(1, xdspatid);
            ResultSet rs = Ident.executeQuery(stmt);
            // Only the first matching row is read; no match leaves value null, which is the case
            // the callers test for.
            if (rs.next()) {
            	value = rs.getString(1);
            }
        } finally {
            try {
                Ident.closeStatement(stmt);
            } catch (SQLException e) {
                Ident.getStl().error(e);
            }
        }
        return value;
		
    }
    

}
