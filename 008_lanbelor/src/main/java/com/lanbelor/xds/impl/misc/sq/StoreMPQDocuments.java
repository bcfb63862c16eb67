/*
 * Document stored-query handler that, while parsing, refreshes the stored MPQ document data for
 * each requested entry UUID and then prepares a select returning those documents. For each UUID it
 * looks up the id and status, loads the ExtrinsicObject through the DB cache, removes earlier MPQ
 * modifications, finds a matching store configuration and inserts a row when one matches. The
 * modify connection is committed once after all UUIDs, and the statement left in sqlStmt is what
 * the stored-query runner executes afterwards.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheConnection;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;
import com.lanbelor.xds.impl.misc.mpq.cfg.MPQDocCfg;
import com.lanbelor.xds.impl.misc.mpq.cfg.MPQDocCfgItem;
import com.lanbelor.xds.impl.misc.mpq.db.MpqDocDB;
import com.lanbelor.xds.impl.misc.mpq.store.MPQDocEntry;
import com.lanbelor.xds.impl.misc.mpq.store.MPQDocModifications;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StoreMPQDocuments extends AbstractQuery {
    
    @Override
    public int getResultType() {
        return DOCUMENT_RT;
    }
    
    @Override
    protected void _init() {
    }
    
    @Override
    protected void _parse(final HashMap<String,String> associds, final Document result) throws Exception {
        throw new Exception("Not implemented ! _parse (Element) !!");
    }
    
    
    @Override
    public void setParameters(HashMap params) {
        queryParams = params;
    }
    
    @Override
    public void setQueryID(String queryid) {
        queryID = queryid;
    }    
    
    @Override
    protected void _parseXpath(Element webel) throws Exception {
        throw new Exception("Not implemented ! _parseXpath (Element) !!");
    }
    
    
    @Override
    protected void _parse(final Document result) throws Exception {
        // Element 1 of the returned array holds the raw value list, which is split into single
        // values below; a missing parameter aborts the query.
        String[]  EntryUUID  = super.getMatchingAndValue("$XDSDocumentEntryEntryUUID");
        if (EntryUUID == null)
            throw new Exception("At least one of $EntryUUID, shall be specified");
        List<String> uuidsL = new ArrayList<String>();
        List<String> valuesL  = _splitValueList(EntryUUID[1]);
        for (String object : valuesL) {
            uuidsL.add(object);			
        }

        
        Connection selectConn   = ident.getRegistrySelectDBConnection();
        Connection modifyConn   = ident.getRegistryModifyDBConnection();       
        for (String string: uuidsL) {
        	String uuid = string;
        	
        	// Strips parentheses and single quotes, so a value such as ('abc') becomes abc before
        	// the lookup.
        	uuid = uuid.replaceAll("\\(","");
        	uuid = uuid.replaceAll("\\)","");
        	uuid = uuid.replaceAll("\\'","");
        	
        	
	        ident.getStl().info("Start MPQDoc refresh for uuid ["+uuid+"]");
	        // An unknown uuid gives an empty map; unless the cache fetch still returns an object,
	        // the exception below then ends the loop before the commit.
	        HashMap<String,String> idsH = _getExtrinsiObject(uuid); // used to fetch the objects from the DB cache	        	        
	        CacheHanlder<?> cache = CacheConnection.getCacheHandler(selectConn, ident);
	        // The true flag is passed to the cache here, while the stored-query runner passes
	        // false.
	        Vector<Object> v 	  = cache.fetchAllExtrinsicObject(idsH, true);
	                
	        // get current DocEntry
	        if (v.size() < 1) {
	        	throw new Exception("Can't find ExtrinsicObject by id ["+uuid+"]");
	        }
	        ExtrinsicObject exObj = (ExtrinsicObject) v.elementAt(0);
	        
	        
	        // Earlier MPQ modifications of this uuid are removed on the modify connection before
	        // the entry is parsed and stored again.
	        MPQDocModifications.remove(modifyConn, uuid, ident);
	        MPQDocCfg cfg       = new MPQDocCfg(ident);
	        MPQDocEntry docsEntry = new MPQDocEntry(exObj, ident.getStl());
	        docsEntry.parse();
	        MPQDocCfgItem cfgItem = cfg.findDocStoreCfg(docsEntry, ident.getStl()); 
	        ident.getStl().info("store ["+ (cfgItem != null ? cfgItem.getName() : "-") + "]" + docsEntry);
	        // With no matching configuration nothing is inserted, and the log shows "-" as the
	        // store name.
	        if (cfgItem != null) {
	            MpqDocDB docDb  = new MpqDocDB(docsEntry, cfgItem.getClassCodeFilter(), cfgItem.getDbTableName(), cfgItem.getStoredDbColumnsL(), cfgItem.getSTORERefIdListDbMap(), ident.getStl());
	            docDb.insert(ident);
	        }
        }
        
    	// One commit covers the removals and inserts for every uuid; an exception in any iteration
    	// leaves this line unreached.
    	modifyConn.commit();
    	
		// The select list already names id and status as the first two columns, which the
		// stored-query runner reads from each row; the where clause reuses the original value list
		// with an IN test.
		String sql 	= "SELECT doc.id, doc.status FROM ExtrinsicObject doc ";
		String[] vals = {"IN", EntryUUID[1]};
		sqlWhere.append(        " WHERE doc.id " + _setParamsMultiValues(vals, "doc.id") + " ");
		
        sqlStmt = new PrepareSQLData[1];
        sqlStmt[0] = new PrepareSQLData(sql + sqlFrom.toString() + sqlWhere.toString(), getPrepareStmtQueryParamsList());
    	
    }    
    
    
    /**
     * Returns the id mapped to its status for the ExtrinsicObject row with this id, or an empty
     * map. A failure while closing the statement is logged and not thrown, so it does not hide the
     * result or the first exception.
     */
    private HashMap<String, String> _getExtrinsiObject(String uuid)
			throws Exception {
		
		HashMap<String, String> map = new HashMap<String, String>();
		
		PreparedStatement stmt 	= null;	
		
		Connection conn 		= null;
		String sql  = "Select id, status from ExtrinsicObject where id = ?";
 		StringBuffer sbBuf = new StringBuffer(sql);
		
		String sqlQuery = sbBuf.toString();
		try {
			conn = ident.getRegistrySelectDBConnection();
			stmt = ident.prepareStatement(conn, sqlQuery);
			int cnt = 1;
			
			stmt.setString(cnt++, uuid);				
			ident.getStl().debug("stmt [" + stmt.hashCode()+"] values:"+uuid);
			
			ResultSet rs = ident.executeQuery(stmt);
			while (rs.next()) {

				String id = rs.getString(1);
				String status = rs.getString(2);
				map.put(id, status);
			}
		} catch (Exception e) {
			ident.getStl().error(e);
			throw e;
		} finally {
			try {
				ident.closeStatement(stmt);
			} catch (Throwable e) {
				ident.getStl().error(e);

			}
		}
		return map;

    }
        
	
}
