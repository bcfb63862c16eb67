/*
 * Runs an ebXML stored query against the registry database and returns the hits as an
 * AdhocQueryResponse byte stream. V3StoredQuery wraps _V3StoredQuery in a tracing part. The worker
 * asks the reader for one or more AbstractQuery handlers and runs each handler's prepared SQL in
 * array order, collecting each returned id with its second column. It then either loads the full
 * objects through the DB cache and appends them between a shared header and footer, or, for
 * ObjectRef answers, writes only the collected ids. Handlers share the id maps and the order
 * vector, so later handlers see the ids found by earlier ones, and paging adds startIndex and
 * totalResultCount to the header.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheConnection;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class RegistrySQ {

    public RegistrySQ() throws Exception {
    }

    
    /**
     * Returns the response, or null when the worker finds no consistent result; the tracing part
     * is closed in the finally block even when the worker throws.
     */
    public XDSDocument V3StoredQuery(XDS3StoredQueryReader stq, IdentC ident, boolean checkNewCodeAndSchemeFormat, boolean getPatIDInsteadOfStatus) throws Exception {
        STLPart part = ident.getStl().startPart(this.getClass(), "V3StoredQuery");
        try {
            XDSDocument sb = _V3StoredQuery(stq, ident, checkNewCodeAndSchemeFormat, getPatIDInsteadOfStatus);
            if (sb == null) {
                ident.getStl().debug("No result !");
                return null;
            }
            return sb;
        }
        finally {
            ident.getStl().stopPart(part);
        }
    }
    
    /**
     * Paging stays off unless the ConfigKeys.isPagingEnabled attribute is set on the identity,
     * because the default passed in is false.
     */
    private boolean _doPaging(IdentC ident) {
        boolean isPagingEnabled = ident.getAttrValBool(ConfigKeys.isPagingEnabled, false);
        return isPagingEnabled;
    }
    /**
     * Passes silently when paging is disabled or when the handler has neither a start index nor a
     * max result count (both -1). Otherwise the stored query ID must be one of the fixed IDs
     * tested below and the handler must have metadata level active, or an exception stops the
     * whole query before any SQL runs.
     */
    private void _verifyPaging(XDS3StoredQueryReader stq, AbstractQuery queryHanlder, IdentC ident) throws Exception {
        if (!_doPaging(ident)) {
            return;
        }
        if ((queryHanlder.getStartIndex() == -1) && (queryHanlder.getMaxResults() == -1)) {
            return;
        }
        // Each nested test goes on to the next only when the ID differs, so the exception is
        // reached only when the ID matches none of them.
        if (!"urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df".equals(stq.getStoredQueryID())) {
            if (!"urn:uuid:868cad3d-ec09-4565-b66c-1be10d034399".equals(stq.getStoredQueryID())) {
                if (!"urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f".equals(stq.getStoredQueryID())) {
                    if (!"urn:uuid:1191642d-86c4-42d8-b784-f95445f9f0d5".equals(stq.getStoredQueryID())) {
                        if (!"urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d".equals(stq.getStoredQueryID())) {
                            if (!"urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9".equals(stq.getStoredQueryID())) {
                                if (!"urn:uuid:958f3006-baad-4929-a4de-ff1114824431".equals(stq.getStoredQueryID())) {
                                    if (!"urn_uuid_HALLO".equals(stq.getStoredQueryID())) {
                                        throw new Exception("StoredQueryID ["+stq.getStoredQueryID()+"] not allowed for Paging.");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This check is reached only for an allowed ID on a handler that has paging values set.
        if (! queryHanlder.isMetadataLevelActive()) {
            throw new Exception("Missing Stored Query filter agument $MetadataLevel=2 which is mandadory for paging.");
        }        
    }
    /**
     * numdocs, numassoc and numrp hold the object counts that are logged and put into the returned
     * XDSDocument; each assignment replaces any count set by an earlier handler of the same result
     * type.
     */
    private XDSDocument _V3StoredQuery(XDS3StoredQueryReader stq, IdentC ident, boolean checkNewCodeAndSchemeFormat, boolean getPatIDInsteadOfStatus) throws Exception {
        int numdocs = 0;
        int numassoc = 0;
        int numrp = 0;
        STLPart part = ident.getStl().startPart(this.getClass(), "_V3StoredQuery.init");
        double time = System.currentTimeMillis();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        
        // The reader decides how many handlers the query is split into; the code-format flag is
        // only passed through to it.
        AbstractQuery[] absqh = stq.getQueryHandler(ident, true, checkNewCodeAndSchemeFormat);
        ident.getStl().debug("1.1) getQueryHandler:" + (System.currentTimeMillis() - time) + " ms");
        time = System.currentTimeMillis();
        
        // The cache handler and the prepared statements use this one select connection, while the
        // plain statements below ask the identity for the connection again.
        Connection conn = ident.getRegistrySelectDBConnection();
        ident.getStl().debug("1.2) get DB connection:" + (System.currentTimeMillis() - time) + " ms");
        time = System.currentTimeMillis();
        
        CacheHanlder<?> cache = CacheConnection.getCacheHandler(conn, ident);
        ident.getStl().debug("1.3) init cache:" + (System.currentTimeMillis() - time) + " ms");
        time = System.currentTimeMillis();
        

        // Closes the setup tracing part before the loop; the same variable is later reassigned to
        // the SQL and cache parts.
        ident.getStl().stopPart(part);
        // Both stay -1 unless paging moves the cursor; after that they carry the page start and
        // the full row count into the response header.
        int queryStartIndex = -1;
        int totalResultCount = -1;
        try {
            
            // footer is read after the loop to tell whether the closing tags have already been
            // written.
            boolean header = false;
            boolean footer = false;
            // sorterV keeps every id in first-seen order across all handlers and serves both to
            // drop duplicates and to order the ObjectRef list; allIdsH maps each of those ids to
            // its second column.
            Vector<String> sorterV = new Vector<String>();
            HashMap<String,String> allIdsH = new HashMap<String,String>();
            
            for (int i = 0; i < absqh.length ; i++) {
                AbstractQuery queryHanlder = absqh[i];
                // Checked per handler, so a query ID that is not allowed fails at the first
                // handler that has paging values.
                _verifyPaging(stq, queryHanlder, ident);
                
                boolean isAssocQuery = queryHanlder.isAssocQuery();               
                Object[] newMsgV3 = null;
                
                // Association queries, and document queries with the one query ID tested below,
                // receive allIdsH so their SQL can be built from the ids found by handlers earlier
                // in the array; every other handler builds its SQL without object ids.
                if (isAssocQuery) {
                    newMsgV3 = queryHanlder.getSQLQuery(allIdsH, null);
                }
                else if ((queryHanlder.getResultType() == AbstractQuery.DOCUMENT_RT) 
                                    && (queryHanlder.queryID.equals("urn:uuid:5BE09E2B-47E3-40AF-8F1E-7D84A9461E1F"))) {
                        newMsgV3 = queryHanlder.getSQLQuery(allIdsH, null);
                }
                else  {
                    newMsgV3 = queryHanlder.getSQLQuery(null); // no objectids              
                }

                // A handler without SQL adds nothing to the result and leaves header and footer
                // unchanged.
                if ((newMsgV3 == null) || (newMsgV3.length == 0) || (newMsgV3[0] == null)) {
                }
                else {
                    // Filled by every statement of this handler and handed to the cache fetch
                    // after all of them have run; the insertion order follows the database rows.
                    LinkedHashMap<String,String> idsH   = new LinkedHashMap<String, String>(); // used to fetch the objects from the DB cache
                    for (int lw = 0; lw < newMsgV3.length ; lw++) {
                        
                        STLPart part2 = ident.getStl().startPart(this.getClass(), "newMsgV3."+lw+":"+queryHanlder.getResultType());
                        
                        String newMsg = null;
                        List<Object> params     = null;
                        boolean doDbCuorserMove = false;
                        // The cursor is moved only when paging is enabled and both the start index
                        // and the max result count are set; queryStartIndex then also switches the
                        // header to its paged form.
                        if (_doPaging(ident) && (queryHanlder.getStartIndex() != -1) && (queryHanlder.getMaxResults() != -1)) {
                            doDbCuorserMove   = true;
                            queryStartIndex   = queryHanlder.getStartIndex();
                        }
                        if (! (newMsgV3[lw] instanceof PrepareSQLData)) {
                            throw new Exception("_V3StoredQuery Error: newMsgV3["+lw+"] not instance of PrepareSQLData." + newMsgV3[lw]);
                        }
                        newMsg  = ((PrepareSQLData) newMsgV3[lw]).getSQL();
                        params  = ((PrepareSQLData) newMsgV3[lw]).getParams();
                        
                        // Rewrites the first star of the select list so that column 1 is the id
                        // and column 2 the status, or the patient id value when
                        // getPatIDInsteadOfStatus is set; for example "SELECT doc.* FROM ..."
                        // becomes "SELECT doc.id, doc.status FROM ...". SQL of any other result
                        // type is left unchanged.
                        if (queryHanlder.getResultType() == AbstractQuery.DOCUMENT_RT) {
                            if (getPatIDInsteadOfStatus) {
                                newMsg = newMsg.replaceFirst("\\*", "id, patId.value");      
                            }
                            else {
                                newMsg = newMsg.replaceFirst("\\.\\*", ".id, doc.status");
                            }
                        }
                        else if (queryHanlder.getResultType() == AbstractQuery.REGISTRY_PACKAGE_RT) {
                            newMsg = newMsg.replaceFirst("\\*", "id, rp.status");
                        }
                        else if (queryHanlder.getResultType() == AbstractQuery.ASSOC_RT) {
                            newMsg = newMsg.replaceFirst("\\*", "id, status");
                        }
                        
                        // A fixed order by id makes the skipping and counting of rows repeatable
                        // from one page to the next; association queries get no added ORDER BY.
                        if (doDbCuorserMove && (newMsg.indexOf("ORDER BY ") == -1)) { /* if no order by given -> add one */
                            if (queryHanlder.getResultType() == AbstractQuery.DOCUMENT_RT) {
                                newMsg = newMsg.concat(" ORDER BY doc.id");
                            }
                            else if (queryHanlder.getResultType() == AbstractQuery.REGISTRY_PACKAGE_RT) {
                                newMsg = newMsg.concat(" ORDER BY rp.id");
                            }
                        }
                        
                        // Drops everything up to and including the first ":#", so "X:#SELECT ..."
                        // runs as "SELECT ...".
                        int index   = newMsg.indexOf(":#");
                        if (index != -1) {
                            newMsg = newMsg.substring(index + ":#".length());
                        }
                        ident.getStl().debug(newMsg);
                        Statement stmt  = null;
                        try {
                            long sqltime = System.currentTimeMillis();
                            ResultSet rs = null;
                            int psql_index  = 1;
                            
                            // Statements with parameters are prepared and those without run as
                            // plain statements; with paging, both kinds get a scroll-insensitive
                            // read-only cursor, which last(), beforeFirst() and relative() below
                            // need.
                            if (params.size() > 0) {
                                if (doDbCuorserMove) {
                                    stmt = ident.prepareStatement(conn, newMsg, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);                         
                                }
                                else
                                    stmt = ident.prepareStatement(conn, newMsg);
                            }
                            else {
                                if (doDbCuorserMove) {
                                    stmt = ident.getRegistrySelectDBConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);                                    
                                }
                                else
                                    stmt = ident.getRegistrySelectDBConnection().createStatement();
                            }
                            // Binds parameters from index 1 in list order, Long values with
                            // setLong and every other value cast to String; a plain Statement is
                            // created only when the list is empty, so the cast is never reached
                            // for it.
                            for (Iterator<Object> it = params.iterator() ; it.hasNext() ; ) {
                                Object po = it.next();
                                // Arguments are logged one by one only when the list has fewer
                                // than 40 entries.
                                if (params.size() < 40) {
                                    ident.getStl().debug("sql agument["+psql_index+"] = ["+po+"]");
                                }
                                if (po instanceof Long) {
                                    ident.getStl().debug("sql agument["+psql_index+"] type [Long] "+po);
                                    ((PreparedStatement)stmt).setLong(psql_index, ((Long)po).longValue());
                                }
                                else
                                    ((PreparedStatement)stmt).setString(psql_index, (String)po);
                                
                                psql_index++;
                            }
                            part = ident.getStl().startPart(this.getClass(), "executing sql and fething data from db");
                            ident.getStl().debug("sql statement being executed:"+newMsg);
                            if (stmt instanceof PreparedStatement)
                                rs = ident.executeQuery((PreparedStatement)stmt);
                            else
                                rs = ident.executeQuery(stmt, newMsg);
                            // Counts all rows by jumping to the last one, rewinds, then moves
                            // forward by the start index. Example: with 42 rows, start index 10
                            // and max 5, totalResultCount is 42, relative(10) lands on row 10, and
                            // the loop reads rows 11 to 15.
                            if (doDbCuorserMove) {
                                if (queryHanlder.getMaxResults() >= 0) {
                                    rs.last();
                                    totalResultCount  = rs.getRow();
                                    rs.beforeFirst();                                                                    
                                }
                                rs.relative(queryHanlder.getStartIndex());
                            }
                            // stopRowCnt counts only the ids that are kept, so duplicates skipped
                            // by continue do not use up the page; without paging every row is
                            // read.
                            int stopRowCnt = 1;
                            while (rs.next()) {
                                String id = rs.getString(1);
                                String status = rs.getString(2);
                                // An id already returned by this or an earlier statement is
                                // dropped and keeps its first status and position.
                                if (sorterV.contains(id)) {
                                    ident.getStl().debug("already got id ["+id+"] -> continue.");
                                    continue;
                                }
                                idsH.put(id, status);
                                allIdsH.put(id, status);
                                sorterV.addElement(id);
                                if (doDbCuorserMove) {
                                    if (stopRowCnt >= queryHanlder.getMaxResults()) {
                                        break;
                                    }
                                }
                                stopRowCnt++;
                            }
                            ident.getStl().stopPart(part);
                            ident.getStl().debug("executing and fething data from db in:" + (System.currentTimeMillis() - sqltime) + " ms.");
                        } catch (Exception e) {
                            // The failing SQL is logged before the exception is passed on, and the
                            // statement is closed in either case.
                            ident.getStl().error(newMsg, e);
                            throw e;
                        } finally {
                            if (stmt != null) {
                                ident.closeStatement(stmt);
                            }
                        }
                        ident.getStl().stopPart(part2);
                    }
                    // ObjectRef answers with metadata level active need only the ids, so the cache
                    // is skipped and only the counts are taken; the ids are written after the loop
                    // from sorterV.
                    if (stq.getReturnType().equalsIgnoreCase("OBJECTREF") && queryHanlder.isMetadataLevelActive()) {
                        if (queryHanlder.getResultType() == AbstractQuery.DOCUMENT_RT) {
                            numdocs = idsH.size();
                        }
                        else if (queryHanlder.getResultType() == AbstractQuery.REGISTRY_PACKAGE_RT) {
                            numrp = idsH.size();
                        }
                        else if (queryHanlder.getResultType() == AbstractQuery.ASSOC_RT) {
                            numassoc = idsH.size();
                        }
                    }
                    else {
                        part = ident.getStl().startPart(this.getClass(), "_V3StoredQuery.Cache:"+queryHanlder.getResultType());
                        // Stays an empty vector when the handler found no ids, so the cache is not
                        // called and only the header or footer is written.
                        Vector<Object> v = new Vector<Object>();
                        if (queryHanlder.getResultType() == AbstractQuery.DOCUMENT_RT) {
                            if (idsH.size() > 0) {
                                v = cache.fetchAllExtrinsicObject(idsH, false);
                            }
                            if (v!=null) {
                                numdocs = v.size();
                            }
                        }
                        else if (queryHanlder.getResultType() == AbstractQuery.REGISTRY_PACKAGE_RT) {
                            if (idsH.size() > 0) {
                                v = cache.fetchAllRegistryPackage(idsH, false);
                            }
                            if (v!=null) {
                                numrp = v.size();
                            }
                        }
                        else if (queryHanlder.getResultType() == AbstractQuery.ASSOC_RT) {
                            if (idsH.size() > 0) {
                                v = cache.fetchAllAssociationObject(idsH, false);
                            }
                            if (v!=null) {
                                numassoc = v.size();
                            }
                        }
                        ident.getStl().stopPart(part);
                        // if all object are not found in cache, we do not have a consistant registry anymore!
                        if (idsH.size() != 0) {
                            ident.getStl().debug("Not all Object found in cache !!!");
                            return null;
                        }
                        // The header is written only for the first handler that writes output and
                        // the footer only for the last.
                        header = false;
                        footer = false;
                        // Whether anything has been written yet is decided by the buffer size, and
                        // the last handler is decided by array position; a last handler that
                        // writes nothing leaves the closing tags to the step after the loop.
                        if (result.size() == 0) header = true;
                        if (i+1 == absqh.length) footer = true;
                         
                        
                        // With header and footer both false, only the objects are appended, which
                        // is how handlers in the middle extend the open list.
                        _createMessage(result, header, footer, v, queryStartIndex, totalResultCount);
                    }
                }
            }
            // Reached when the last handler wrote nothing: an empty list is closed, with the
            // header as well if no handler wrote anything, so the response ends with the closing
            // tags.
            if (footer == false) {
                ident.getStl().debug("No result.:"+stq.getReturnType());
                _createMessage(result, result.size() == 0, true, new Vector<Object>(), queryStartIndex, totalResultCount);
            }
            // Decided by the first handler only; the buffer built so far is discarded and replaced
            // by the ObjectRef list, and allIdsH is handed back along with the counts.
            if (stq.getReturnType().equalsIgnoreCase("OBJECTREF") && absqh[0].isMetadataLevelActive()) {
                result   = _createObjectRefMessage(sorterV, ident, queryStartIndex, totalResultCount);
                ident.getStl().info("OBJECT REF"
                                   +"Result: docs ["+numdocs+"], subs ["+numrp+"], assoc ["+numassoc+"]");
                
                return new XDSDocument(result.toByteArray(), numdocs, numassoc, numrp, allIdsH);
            }
        } catch (Exception e) {
            ident.getStl().error(e);
            throw e;
        }
        // Reached for full-object answers; this XDSDocument carries the bytes and the three counts
        // but not the id map.
        ident.getStl().info("Result: docs ["+numdocs+"], subs/folder ["+numrp+"], assoc ["+numassoc+"]");
        
        return (new XDSDocument(result.toByteArray(), numdocs, numassoc, numrp) );
    }   
    
    /**
     * Opening tags for an unpaged response, built once; getBytes() encodes them with the platform
     * default charset.
     */
    private static final byte headerBString[]   = new String("<AdhocQueryResponse status='urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success' xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0'>" +
                                                             "       <ns1:RegistryObjectList xmlns:ns1='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'>"
                                                     ).getBytes();
    
    
    /**
     * A start index of -1 returns the shared static array; otherwise the paging attributes are
     * added, so start 10 with 42 rows gives totalResultCount='42' startIndex='10'.
     */
    private byte[] _getHeaderB(int startIndex, int totalResultCount) {
        if (startIndex == -1) {
            return headerBString;
        }
        return new String("<AdhocQueryResponse status='urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success' totalResultCount='"+totalResultCount+"' startIndex='"+startIndex+"' xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0'>" +
                          "       <ns1:RegistryObjectList xmlns:ns1='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'>"
                  ).getBytes();
        
    }
    /**
     * Closes the list and the response opened by either form of the header.
     */
    private static final byte   footerB[]   = new String("    </ns1:RegistryObjectList></AdhocQueryResponse>").getBytes();

    /**
     * Each element must be a byte[] starting with the exact 55-byte XML declaration. Those bytes
     * are cut off so the objects can be nested inside the list. Exceptions are printed and passed
     * on to the caller unchecked.
     */
    private void _createMessage(ByteArrayOutputStream mess, boolean header, boolean footer, Vector<Object> v, int startIndex, int totalResultCount) {
        try {
            int len = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>".length();
            if (header)
                mess.write(_getHeaderB(startIndex, totalResultCount));
            byte[] tmp;
            for (Enumeration<Object> en = v.elements() ; en.hasMoreElements() ; ) {
                tmp     = (byte[]) (en.nextElement());
                mess.write(tmp, len, (tmp.length - len));
            }
            if (footer)
                mess.write(footerB);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    
    /**
     * Writes one ObjectRef element per id, in sorter order, between the header and the footer;
     * when ConfigKeys.setHomeId is set, each element also gets a home attribute with the
     * registry's home community ID. An empty sorter gives a list with no elements.
     */
    private ByteArrayOutputStream _createObjectRefMessage(Vector<String> sorter, IdentC ident, int startIndex, int totalResultCount) throws Exception {
        String  hometxt = "";
        boolean tmp     = ident.getAttrValBool(ConfigKeys.setHomeId, false);
        if (tmp) {
            String homeid = ident.getXDSRegistryHomeCommunityID();
            hometxt = "home='"+homeid+"'";            
        }
        ident.getStl().debug("_createObjectRefMessage:"+sorter);
        
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        bout.write(_getHeaderB(startIndex, totalResultCount));
        Iterator<String> it     = sorter.iterator();

        while (it.hasNext()) {
            bout.write(new String("\t\t      <ns1:ObjectRef id='"+ it.next()+"' "+hometxt+"/>").getBytes());
        }
        bout.write(footerB);
        return bout;
    }
       
}
