/*
 * Stores and reads subscription rows in the Ihesubs table and per-notification order rows in the
 * Ihesubsorder table, using connections supplied by the IdentC context. Every public method except
 * main gets a modify or select connection from IdentC and hands it to a private underscore method
 * that builds a parameterised statement. Those public methods log any failure; an SException is
 * rethrown as is, and any other exception is wrapped in an SException tagged SqlError with the
 * transaction location. Subscription query elements are stored as Base64 of the serialized XML,
 * while order notification elements are also deflate-compressed first, so each column must be read
 * back with its matching decoder. Orders are written in one batch per call, listed by id through
 * the select methods, read back one at a time, and then updated on failure or deleted.
 */
package com.lanbelor.xds.impl.misc.dsub;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoQueue;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.impl.misc.ebxml.uuid.UUIDFactory;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xml.writer.XmlDumpUtil;

import jakarta.xml.bind.DatatypeConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds only the logger and the context, so each call works on whatever connection IdentC returns
 * at that moment.
 */
public class SQLSubscribeHandl {
    
    /**
     * Taken from the context in the constructor and used for debug timings, error logging and the
     * INFO summary of created orders.
     */
    private STL             sysLog = null;
    /**
     * Supplies connections, statement preparation, execution and closing, the DOM parser and the
     * transaction location for every database call below.
     */
    private IdentC          Ident = null;

    /**
     * The context must be non-null, because getStl is called on it at once.
     */
    public SQLSubscribeHandl(IdentC ident) {
        Ident = ident;
        sysLog = ident.getStl();
    }
    
    /**
     * Writes one Ihesubsorder row per entry of foundsV in a single batch run on the modify
     * connection.
     */
    public void insertOrders(Vector<ihesubsC> foundsV) throws SException {
        try {
            Connection conn = Ident.getRegistryModifyDBConnection();
            _insertOrders(conn, foundsV);            
            
        } catch (SException ex) { 
            sysLog.error(ex);
            throw ex;
        } catch (Exception ex) {
            sysLog.error(ex);
            throw new SException(SExceptionInfoQueue.SqlError, Ident.getTransaction().location(), ex);
        }
        
    }
    
    /**
     * Standalone check that prints a fixed text as Base64 and then the text decoded back, using
     * the same converter as the element encoders; it touches no database.
     */
    public static void main(final String[] params) {
        try {
          String mess = "HELLO that is" ;
          String database64 = DatatypeConverter.printBase64Binary(mess.getBytes());
          System.out.println(":" + database64 + ":" );
          byte newmess[] = DatatypeConverter.parseBase64Binary(database64);
          System.out.println(":" + new String(newmess) + ":" );
        } catch (Exception e) {
            e.printStackTrace();
        }
      }
    
    /**
     * Appends the segment /dsubid/ and the subscription id to the servlet path, for example base
     * /reg and id abc give /reg/dsubid/abc.
     */
    private String _createURI(String xdsRegistryServletPath, String subscribeID) throws Exception {
        String p = xdsRegistryServletPath+"/dsubid/"+subscribeID;        
        sysLog.debug("_createURI:" + p);
        return p;
    }
    
    /**
     * Fills a subscription value object, stamps it with the current UTC time and the derived
     * change URL, writes it to Ihesubs and returns that same object, so the caller holds exactly
     * the values that were stored.
     */
    public ihesubsC insert(String xdsRegistryServletPath, String clNotifyUrl, Element adquery, String terminationTime, String subscribeID, String topicExpression, String patID) 
            throws SException {
        try {
            ihesubsC sub = new ihesubsC();
            sub = new ihesubsC();
            sub.adquery = adquery;
            sub.clNotifyUrl = clNotifyUrl;
            sub.terminationTime = terminationTime;
            sub.subscribeID = subscribeID;
            // The same Tool call with the same argument also produces the order timestamps and the
            // cutoff in _selectOrderIDs, so stored and compared values share one form.
            sub.datetimesUTC = new Tool().createUTCDateTimestampNoFormat(0);
            sub.notifChangeUrl = _createURI(xdsRegistryServletPath, subscribeID);
            sub.topicExpression = topicExpression;
            sub.patID = patID;
            
            Connection conn = Ident.getRegistryModifyDBConnection();
            // topicExpression is passed as the subscriptionPolicy argument and lands in the subpol
            // column; _insert rejects empty values, so a missing topic, patient id or termination
            // time fails the whole call as SqlError.
            _insert(conn, sub.clNotifyUrl, sub.adquery, sub.terminationTime, sub.subscribeID, sub.notifChangeUrl, sub.datetimesUTC, sub.topicExpression, sub.patID);
            return sub;
            
        } catch (SException ex) { 
            sysLog.error(ex);
            throw ex;
        } catch (Exception ex) {
            sysLog.error(ex);
            throw new SException(SExceptionInfoQueue.SqlError, Ident.getTransaction().location(), ex);
        }
        
    }


    /**
     * Records an error text and status on one order and moves its timestamps; an empty errtxt or
     * id makes the call fail.
     */
    public void updateFailedOrder(String id, String errtxt, int stat) 
            throws SException {
        try {
            Connection conn = Ident.getRegistryModifyDBConnection();
            _updateFailedOrder(conn, id, errtxt, stat);            
            
        } catch (SException ex) { 
            sysLog.error(ex);
            throw ex;
        } catch (Exception ex) {
            sysLog.error(ex);
            throw new SException(SExceptionInfoQueue.SqlError, Ident.getTransaction().location(), ex);
        }
        
    }
    
    /**
     * Changes the stored stop time of a subscription; both arguments must be non-empty.
     */
    public void updateTerminationTime(String subscribeID, String terminationTime)
        throws SException {
        try {
            Connection conn = Ident.getRegistryModifyDBConnection();
            _updateTerminationTime(conn, subscribeID, terminationTime);            
            
        } catch (SException ex) { 
            sysLog.error(ex);
            throw ex;
        } catch (Exception ex) {
            sysLog.error(ex);
            throw new SException(SExceptionInfoQueue.SqlError, Ident.getTransaction().location(), ex);
        }
    }
    
    /**
     * Removes subscription rows by subid; order rows in Ihesubsorder are not touched here.
     */
    public void delete(String subscribeID)
            throws SException {
        try {
            Connection conn = Ident.getRegistryModifyDBConnection();
            _delete(conn, subscribeID);            
            
        } catch (SException ex) { 
            sysLog.error(ex);
            throw ex;
        } catch (Exception ex) {
            sysLog.error(ex);
            throw new SException(SExceptionInfoQueue.SqlError, Ident.getTransaction().location(), ex);
        
        }
    }
    
    /**
     * Removes one order row by its generated id.
     */
    public void deleteOrder(String id) throws SException {
        try {
            Connection conn = Ident.getRegistryModifyDBConnection();
            _deleteOrder(conn, id);            
            
        } catch (SException ex) { 
            sysLog.error(ex);
            throw ex;
        } catch (Exception ex) {
            sysLog.error(ex);
            throw new SException(SExceptionInfoQueue.SqlError, Ident.getTransaction().location(), ex);
        }
    
    }
    
    /**
     * Runs on the select connection, unlike the writers, and returns at most cnt order ids with
     * their ptime values.
     */
    public List<ihesubSelect> selectDsubOrderIDs(int maxStat, int cnt, String ptime, String filter) throws Exception {
        try {
            Connection conn = Ident.getRegistrySelectDBConnection();
            return _selectOrderIDs(conn, maxStat, cnt, ptime, filter);
            
        } catch (SException ex) { 
            sysLog.error(ex);
            throw ex;
        } catch (Exception ex) {
            sysLog.error(ex);
            throw new SException(SExceptionInfoQueue.SqlError, Ident.getTransaction().location(), ex);
        }
    
    }

    /**
     * Returns null when no order has the given id.
     */
    public ihesubsC selectDsubOrder(String dsubOrderId) throws Exception {
        try {
            Connection conn = Ident.getRegistrySelectDBConnection();
            return _selectOrder(conn, dsubOrderId);
            
        } catch (SException ex) { 
            sysLog.error(ex);
            throw ex;
        } catch (Exception ex) {
            sysLog.error(ex);
            throw new SException(SExceptionInfoQueue.SqlError, Ident.getTransaction().location(), ex);
        }
    
    }

    /**
     * A null or empty list yields an empty vector without running a query, although a connection
     * is still obtained first.
     */
    public Vector<ihesubsC> selectSubscribionsByID(List<String> subsIDL) throws Exception {

            try {
                Connection conn = Ident.getRegistrySelectDBConnection();
                Vector<ihesubsC> v =  _selectSubscribionsByID(conn, subsIDL);
                return v;
            } catch (SException ex) { 
                sysLog.error(ex);
                throw ex;
            } catch (Exception ex) {
                sysLog.error(ex);
                throw new SException(SExceptionInfoQueue.SqlError, Ident.getTransaction().location(), ex);
        }
    }
    
    
    /**
     * A null list fails with a NullPointerException inside the private method, which reaches the
     * caller as SqlError.
     */
    public Vector<ihesubsC> selectSubscribions(List<String> patIDValues) throws Exception {

            try {
                Connection conn = Ident.getRegistrySelectDBConnection();
                Vector<ihesubsC> v =  _selectSubscribions(conn, patIDValues);
                return v;
            } catch (SException ex) { 
                sysLog.error(ex);
                throw ex;
            } catch (Exception ex) {
                sysLog.error(ex);
                throw new SException(SExceptionInfoQueue.SqlError, Ident.getTransaction().location(), ex);
        }
    }
    
    /**
     * Serializes the element, deflates the bytes with DeflaterOutputStream's default zlib framing
     * and Base64-encodes the result; a null element gives the empty string, which
     * _insertOrderBatch then rejects.
     */
    private String _compressEncodeElement(Element e) throws Exception {
        if(e == null) return "";
        // Start time in milliseconds, used only for the debug timing line.
        double time = System.currentTimeMillis();
        byte[] data = XmlDumpUtil.elemToByteATransformer(e, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream gzip = new DeflaterOutputStream(out);
        gzip.write(data);
        // Closing finishes the deflate stream and writes its remaining data into out; reading out
        // before the close would give truncated data.
        gzip.close();
        data = out.toByteArray();
        
        String res = DatatypeConverter.printBase64Binary(data);
        sysLog.debug("_compressEncodeElement time:" + (System.currentTimeMillis() - time));
        return res;
    }
    
    /**
     * Inverse of _compressEncodeElement: it Base64-decodes the text and parses straight from the
     * inflating stream; null or empty text gives null.
     */
    private Element _decompressDecodeElement(String s) throws Exception {
        if(s == null || s.length() == 0) return null;
        
        double time = System.currentTimeMillis();
        byte[] data = DatatypeConverter.parseBase64Binary(s);
        InflaterInputStream gis = new InflaterInputStream(new ByteArrayInputStream(data));
        Document document = Ident.getDocumentBuilder().parse(gis);
        sysLog.debug("_decompressDecodeElement time:" + (System.currentTimeMillis() - time));
        return document.getDocumentElement();        
    }
    
    /**
     * Same as the compressing variant but without deflate; this form is used for the adquery
     * column of Ihesubs.
     */
    private String _encodeElement(Element e) throws Exception {
        if(e == null) return "";
        byte[] data = XmlDumpUtil.elemToByteATransformer(e, true);
        return DatatypeConverter.printBase64Binary(data);
    }
    
    /**
     * Parses Base64 text written by _encodeElement; feeding it compressed data would fail in the
     * parser.
     */
    private Element _decodeElement(String s) throws Exception {
        if(s == null || s.length() == 0) return null;        
        byte[] data = DatatypeConverter.parseBase64Binary(s);
        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        Document document = Ident.getDocumentBuilder().parse(bin);
        return document.getDocumentElement();
    }

    /**
     * One PreparedStatement is shared across the loop: the first call to _insertOrderBatch
     * prepares it, later calls add rows to the same batch, and the batch runs once after the loop.
     * If any entry fails validation, the exception leaves before executeBatch, so the rows already
     * added are never executed, and finally still closes the statement.
     */
    private void _insertOrders(Connection conn, Vector<ihesubsC> foundsV) 
            throws Exception {
        PreparedStatement stmt = null;
        try {
            StringBuffer sb = new StringBuffer();
            long tstart = System.currentTimeMillis();
            for (final Iterator<ihesubsC> it = foundsV.iterator(); it.hasNext();) {
                final ihesubsC sub = it.next();
                
                // Each order gets its own timestamp and a fresh UUID, so two orders for the same
                // subscription still differ by id.
                String datetime = new Tool().createUTCDateTimestampNoFormat(0);
                String id = UUIDFactory.getInstance().newUUID().toString();
                // Collects one line per order for the single INFO entry written after the batch
                // runs.
                sb.append("NotifyOrder created id ["+id+"] for subscription ["+sub.subscribeID+"] with url ["+sub.clNotifyUrl+"] topic ["+sub.topicExpression+"]\n");
                
                stmt = _insertOrderBatch(conn, stmt, sub.clNotifyUrl, sub.notifE, sub.adquery, id, sub.subscribeID, sub.notifChangeUrl, datetime, sub.topicExpression, sub.terminationTime);
                
            }
            // The statement is still null only when foundsV was empty, in which case nothing runs
            // but the summary still reports 0 orders.
            if(stmt != null) {
                Ident.executeBatch(stmt);
            }
            sysLog.addContent(STLLevel.INFO, new STLContentString(sb.toString(), foundsV.size() + " DSUB Orders created"));
            sysLog.debug("SQLSubscribeHandl batch _insert took:" + (System.currentTimeMillis() - tstart));
        } finally {
            Ident.closeStatement(stmt);            
        }
        
    }
    
    /**
     * Validates one order and adds it to the batch, preparing the statement only when preparestmt
     * is null; the caller must pass back the returned statement each time so that all rows share
     * one batch.
     */
    private PreparedStatement _insertOrderBatch(Connection conn, PreparedStatement preparestmt,
            String clNotifyUrl, Element e, Element query, String id, String subid, String notifChangeUrlAndID, 
            String datetime, String subscriptionPolicy, String terminationTime) 
            throws Exception {
        // The notification element goes compressed into the reso column; a null element yields an
        // empty string and fails the check below.
        String tmp = _compressEncodeElement(e);
        // Bound to the order's adquery column, so _selectOrder decodes that column to null.
        String tmp2 = "";
        String sql = new String("insert into Ihesubsorder "+
                "(curl,reso,id, adquery, changeurl,errstat, odatetime, subpol, subid, terminationdt)"+
                "values (?,?,?,?,?,?,?,?,?,?) ");
                                           
        sysLog.debug("SQLSubscribeHandl start _inserting Ihesubsorder with subid:" + subid);
        // All checks run before the statement is prepared or bound, so a rejected row adds nothing
        // to the batch.
        if(datetime == null || datetime.length() == 0) throw new Exception("SQLSubscribeHandl: Key <datetime> is null or zero length !");
        if(clNotifyUrl == null || clNotifyUrl.length() == 0) throw new Exception("SQLSubscribeHandl: Key <clNotifyUrl> is null or zero length !");
        if(notifChangeUrlAndID == null || notifChangeUrlAndID.length() == 0) throw new Exception("SQLSubscribeHandl: Key <notifChangeUrlAndID> is null or zero length !");
        if(tmp == null || tmp.length() == 0) throw new Exception("SQLSubscribeHandl: Key <e> is null or zero length !");
        if(id == null || id.length() == 0) throw new Exception("SQLSubscribeHandl: Key <id> is null or zero length !");
        if(subid == null || subid.length() == 0) throw new Exception("SQLSubscribeHandl: Key <subid> is null or zero length !");
        if(subscriptionPolicy == null || subscriptionPolicy.length() == 0) throw new Exception("SQLSubscribeHandl: Key <subscriptionPolicy> is null or zero length !");
        // Parameter indexes follow the column list above; pos is pre-incremented, so the first
        // bind goes to index 1.
        int pos = 0;
        PreparedStatement stmt = preparestmt;
        if(stmt == null) stmt = Ident.prepareStatement(conn, sql);
        stmt.setString(++pos, clNotifyUrl);
        stmt.setString(++pos, tmp);
        stmt.setString(++pos, id);
        stmt.setString(++pos, tmp2);
        stmt.setString(++pos, notifChangeUrlAndID);
        // A new order starts with errstat 0, which passes the "errstat < ?" filter in
        // _selectOrderIDs for any positive maximum.
        stmt.setInt(++pos, 0);
        stmt.setString(++pos, datetime);
        stmt.setString(++pos, subscriptionPolicy);
        stmt.setString(++pos, subid);
        stmt.setString(++pos, terminationTime);
        
        stmt.addBatch();
        return stmt;
    }

    /**
     * Column order is curl, adquery, stopdt, subid, changeurl, sdatetime, subpol, patID; all eight
     * values are checked non-empty before the statement is prepared, so a rejected call leaves no
     * statement open.
     */
    private void _insert(Connection conn, String clNotifyUrl, Element adquery, String terminationTime, String subscribeID, 
            String notifChangeUrl, String datetime, String subscriptionPolicy, String patID) throws Exception {
        
        String adqueryS = _encodeElement(adquery);
        
        String sql = new String("insert into Ihesubs (curl,adquery,stopdt,subid, changeurl, sdatetime, subpol, patID)values (?,?,?,?,?,?,?,?) ");
        
        sysLog.debug("SQLSubscribeHandl _insert");
        if(patID == null || patID.length() == 0) throw new Exception("SQLSubscribeHandl: Key <patID> is null or zero length !");
        if(datetime == null || datetime.length() == 0) throw new Exception("SQLSubscribeHandl: Key <datetime> is null or zero length !");
        if(clNotifyUrl == null || clNotifyUrl.length() == 0) throw new Exception("SQLSubscribeHandl: Key <clNotifyUrl> is null or zero length !");
        if(notifChangeUrl == null || notifChangeUrl.length() == 0) throw new Exception("SQLSubscribeHandl: Key <notifChangeUrl> is null or zero length !");
        if(terminationTime == null || terminationTime.length() == 0) throw new Exception("SQLSubscribeHandl: Key <terminationTime> is null or zero length !");
        if(adqueryS == null || adqueryS.length() == 0) throw new Exception("SQLSubscribeHandl: Key <adqueryS> is null or zero length !");
        if(subscribeID == null || subscribeID.length() == 0) throw new Exception("SQLSubscribeHandl: Key <subscribeID> is null or zero length !");
        if(subscriptionPolicy == null || subscriptionPolicy.length() == 0) throw new Exception("SQLSubscribeHandl: Key <subscriptionPolicy> is null or zero length !");
        
        PreparedStatement stmt = null;
        try {
            stmt = Ident.prepareStatement(conn, sql);
            int pos = 0;
            stmt.setString(++pos, clNotifyUrl);
            stmt.setString(++pos, adqueryS);
            stmt.setString(++pos, terminationTime);
            stmt.setString(++pos, subscribeID);
            stmt.setString(++pos, notifChangeUrl);
            stmt.setString(++pos, datetime);
            stmt.setString(++pos, subscriptionPolicy);
            stmt.setString(++pos, patID);

            Ident.execute(stmt);
        } finally {
            // A close failure is logged and not rethrown, so it cannot hide an exception from
            // execute.
            try {Ident.closeStatement(stmt);} catch (final SQLException e) {sysLog.error(e);}
        }
    }
    
    
    /**
     * Sets stopdt on every row with the given subid; the affected row count is not checked, so an
     * unknown id completes without error.
     */
    private void _updateTerminationTime(Connection conn, String subscribeID, String terminationTime) 
            throws Exception {
        String sql = new String("update Ihesubs set stopdt = ? where subid = ? ");
        
        sysLog.debug("SQLSubscribeHandl._updateTerminationTime:"+sql);
        if(subscribeID == null || subscribeID.length() == 0) throw new Exception("SQLSubscribeHandl: Key <subscribeID> is null or zero length !");
        if(terminationTime == null || terminationTime.length() == 0) throw new Exception("SQLSubscribeHandl: Key <terminationTime> is null or zero length !");
        PreparedStatement stmt = null;
        try {
            stmt = Ident.prepareStatement(conn, sql);
            int pos = 0;
            stmt.setString(++pos, terminationTime);
            stmt.setString(++pos, subscribeID);

            Ident.execute(stmt);
        } finally {
            // Close failures here go to standard error instead of the log.
            try {Ident.closeStatement(stmt);} catch (final SQLException sqle) { sqle.printStackTrace();}
        }
    }

    
    
    /**
     * Besides the error fields, it moves odatetime to a new stamp and clears ptime; this decides
     * when _selectOrderIDs next returns the order, which needs odatetime below the current UTC
     * stamp and ptime null or below the caller's limit.
     */
    private void _updateFailedOrder(Connection conn, String id, String errtxt, int stat) throws Exception {
        String sql = new String("update Ihesubsorder set errtxt = ?, errstat = ?, odatetime = ?,  ptime = ? where id = ? ");
        
        sysLog.debug("SQLSubscribeHandl updateOrders:"+sql);
        if(id == null || id.length() == 0) throw new Exception("SQLSubscribeHandl: Key <id> is null or zero length !");
        if(errtxt == null || errtxt.length() == 0) throw new Exception("SQLSubscribeHandl: Key <errtxt> is null or zero length !");
        
        // The argument 10 is passed as it stands to Tool; the result becomes the order's new
        // odatetime.
        String tmp = new Tool().createDateTimestampNoFormat(10);
        
        PreparedStatement stmt = null;
        
        try {
            stmt = Ident.prepareStatement(conn, sql);
            int pos = 0;
            stmt.setString(++pos, errtxt);
            stmt.setInt(++pos, stat);
            stmt.setString(++pos, tmp);                     //odatetime
            // A null ptime meets the "ptime is null" branch of the selection filter.
            stmt.setString(++pos, null);                    //ptime
            stmt.setString(++pos, id);

            Ident.execute(stmt);
        } finally {
            try {Ident.closeStatement(stmt);} catch (final SQLException e) {sysLog.error(e);}
        }
    }

    /**
     * The id is checked before any SQL is built; an id that matches nothing deletes nothing and
     * raises no error.
     */
    private void _deleteOrder(Connection conn, String id) throws Exception {
        if(id == null || id.length() == 0) throw new Exception("SQLSubscribeHandl: Key <id> is null or zero length !");

        String sql = new String("delete from Ihesubsorder where id = ? ");
        sysLog.debug("SQLSubscribeHandl _deleteOrder:"+sql+" id:" + id);
        PreparedStatement stmt = null;

        try {
            stmt = Ident.prepareStatement(conn, sql);
            int pos = 0;
            stmt.setString(++pos, id);

            Ident.execute(stmt);
        } finally {
            try {Ident.closeStatement(stmt);} catch (final SQLException e) {sysLog.error(e);}
        }
    }

    /**
     * Deletes every subscription row with this subid, binding it at index 1 directly.
     */
    private void _delete(Connection conn, String subscribeID) throws Exception {
        if(subscribeID == null || subscribeID.length() == 0) throw new Exception("SQLSubscribeHandl: Key <subscribeID> is null or zero length !");

        String sql = new String("delete from Ihesubs where subid = ?");
        sysLog.debug("SQLSubscribeHandl _delete:"+sql);
        PreparedStatement stmt = null;

        try {
            stmt = Ident.prepareStatement(conn, sql);
            
            stmt.setString(1, subscribeID);

            Ident.execute(stmt);
        } finally {
            try {Ident.closeStatement(stmt);} catch (final SQLException e) {sysLog.error(e);}
        }
    }
    
    /**
     * Mutable value object used for both subscription rows and order rows. Subscription reads fill
     * patID but not orderid, errStat, errorTxt or notifE, while _selectOrder fills those order
     * fields but not patID. As a non-static inner class, it needs an enclosing SQLSubscribeHandl
     * instance to be created.
     */
    public class ihesubsC {
        public String errorTxt = null;
        public int errStat = 0;
        public String notifChangeUrl = null;
        public String clNotifyUrl = null;
        public Element adquery = null; 
        public Element notifE = null; 
        public String terminationTime = null;
        public String subscribeID = null;
        public String orderid = null;
        /**
         * Neither set by any method here nor copied by clone.
         */
        public Vector<XPathExpression> xPathexpV = null;
        public String datetimesUTC = null;
        public String topicExpression = null;
        public String patID = null;
        
        @Override
        public ihesubsC clone() {
            ihesubsC sub = new ihesubsC();
            
            sub.clNotifyUrl = this.clNotifyUrl;
            sub.adquery = this.adquery;
            sub.notifE = this.notifE;
            sub.terminationTime = this.terminationTime;
            sub.subscribeID = this.subscribeID;
            sub.notifChangeUrl = this.notifChangeUrl;
            sub.errorTxt = this.errorTxt;
            sub.errStat = this.errStat;
            sub.datetimesUTC = this.datetimesUTC;
            sub.topicExpression = this.topicExpression;
            sub.patID = this.patID;
            sub.orderid = this.orderid;

            return sub;
        }
        
        @Override
        public String toString() {
            // super.toString gives the class name and identity hash, so two copies with equal
            // fields still print differently.
            String s = super.toString();
            return  s + " clNotifyUrl:" + this.clNotifyUrl +
                        " terminationTime:" + this.terminationTime +
                        " subscribeID:" + this.subscribeID +
                        " topicExpression:" + this.topicExpression +
                        " orderid:" + this.orderid;
        }
        
        /**
         * Line-per-field dump for logs; it leaves out both Element fields and xPathexpV.
         */
        public String detailInfo() {
            StringBuffer sb = new StringBuffer();
            sb.append(" sub.clNotifyUrl = " + clNotifyUrl);
            sb.append(" \nsub.terminationTime = " + terminationTime);
            sb.append(" \nsub.subscribeID = " + subscribeID);
            sb.append(" \nsub.notifChangeUrl = " + notifChangeUrl);
            sb.append(" \nsub.errorTxt = " + errorTxt);
            sb.append(" \nsub.errStat = " + errStat);            
            sb.append(" \nsub.datetimes = " + datetimesUTC);
            sb.append(" \nsub.topicExpression = " + topicExpression);
            sb.append(" \nsub.patID = " + patID);
            sb.append(" \nsub.orderid = " + orderid);
            return sb.toString();
        }
    }
    
    /**
     * Pairs an order id with its ptime as read by _selectOrderIDs; an order's full data is loaded
     * later through selectDsubOrder.
     */
    public class ihesubSelect {
        public String       orderid = null;
        public String       ptime = null;
        
        public ihesubSelect(String orderID, String ptime) {
            this.orderid = orderID;
            this.ptime = ptime;
        }
        
        @Override
        public String  toString() {
            String s = super.toString();
            return  s + " orderid:" + this.orderid +
                        " ptime:" + this.ptime;
            
        }
    }
    
    /**
     * A filter of two or more characters adds a condition on curl, using LIKE when it contains %
     * and equality otherwise; for example "ab%" gives "curl like ?" and "ab" gives "curl = ?",
     * while a null or one-character filter adds nothing.
     */
    private List<ihesubSelect> _selectOrderIDs(Connection conn, int stat, int cnt, String ptime, String orderFilter) 
            throws Exception {
            
        String sqlFilterValue = "";
        
        if(orderFilter != null && orderFilter.length() > 1) {
            if(orderFilter.indexOf("%") != -1) {
                sqlFilterValue = " and curl like ? ";
            } else {
                sqlFilterValue = " and curl = ? ";
            }
        }
        // Current UTC stamp used as the cutoff, so only orders whose odatetime is earlier than now
        // are eligible.
        String datetime = new Tool().createUTCDateTimestampNoFormat(0);
        // Oldest odatetime comes first, and among equal times the higher errstat comes first.
        String sql = new String("select id,ptime from Ihesubsorder where errstat < ? and odatetime < ?  and (ptime is null or ptime < ?  )" + sqlFilterValue + " order by odatetime, errstat desc");
        sysLog.debug("SQLSubscribeHandl _select:" + sql);
        PreparedStatement stmt = null;
        List<ihesubSelect> list = new ArrayList<ihesubSelect>();
        
        try {
            stmt = Ident.prepareStatement(conn, sql);
            int pos = 0;
            stmt.setInt(++pos, stat);
            stmt.setString(++pos, datetime);
            stmt.setString(++pos, ptime);
            // A length above 2 holds exactly when a filter clause was added, because both clause
            // strings are longer, so the bind count always matches the placeholders.
            if(sqlFilterValue.length() > 2) {
                stmt.setString(++pos, orderFilter);
            }
            
            ResultSet rs = Ident.executeQuery(stmt);
            // rs.next() runs before the count test, so cnt caps the rows kept; cnt 2 adds two
            // orders, and cnt 0 or below returns an empty list after reading at most one row.
            while (rs.next() && cnt-- > 0) {
                String dsubID = rs.getString(1);
                String processingtime = rs.getString(2);
                ihesubSelect order = new ihesubSelect(dsubID, processingtime);
                list.add(order);
            }
            
        } finally {
            try {Ident.closeStatement(stmt);} catch (final SQLException e) {sysLog.error(e);}
        }
    
        return list;
    }
    
    /**
     * Reads one order by id; adquery uses the plain decoder and reso the decompressing one,
     * matching how _insertOrderBatch wrote them, and subpol fills topicExpression, mirroring the
     * insert.
     */
    private ihesubsC _selectOrder(Connection conn, String dsubOrderId) 
            throws Exception {
        String sql = "select curl,adquery, reso,id, changeurl, errstat, errtxt,odatetime, subpol, subid,  terminationdt from Ihesubsorder where id = ? ";
        sysLog.debug("SQLSubscribeHandl _select:" + sql);
        PreparedStatement stmt = null;
        
        try {
            stmt = Ident.prepareStatement(conn, sql);
            int pos = 0;
            stmt.setString(++pos, dsubOrderId);

            ResultSet rs = Ident.executeQuery(stmt);
            if (rs.next()) {
                final ihesubsC subc = new ihesubsC();

                subc.clNotifyUrl = rs.getString(1);
                String tmp = rs.getString(2);
                subc.adquery = _decodeElement(tmp);
                
                tmp = rs.getString(3);
                subc.notifE = _decompressDecodeElement(tmp);
                subc.orderid = rs.getString(4);
                subc.notifChangeUrl = rs.getString(5);
                subc.errStat = rs.getInt(6);
                subc.errorTxt = rs.getString(7);
                subc.datetimesUTC = rs.getString(8);
                subc.topicExpression = rs.getString(9);
                subc.subscribeID = rs.getString(10);
                subc.terminationTime = rs.getString(11);
                // Returning inside try still runs finally, which closes the statement.
                return subc;
            }
            
            
        } finally {
            try {Ident.closeStatement(stmt);} catch (final SQLException e) {sysLog.error(e);}
        }
        // Reached only when no row has this id.
        return null;
    }
    
    private Vector<ihesubsC> _selectSubscribionsByID(Connection conn, List<String> subIDsL) 
            throws Exception {
        String sql = new String("select curl,adquery,stopdt,subid, changeurl,sdatetime,subpol,patID  from Ihesubs where subid IN (");

        PreparedStatement stmt = null;
        Vector<ihesubsC> v = new Vector<ihesubsC>();

        // Returns before the SQL is finished, since an empty "IN ()" list is not valid SQL.
        if(subIDsL == null || subIDsL.size() == 0) return v;
        
        // one placeholder per id in the IN list
        for (int i = 0; i < subIDsL.size(); i++) {
                sql = sql.concat("?");
                if ((i + 1) < subIDsL.size()) {
                    sql = sql.concat(", ");
                }
        }
        // Closes the list, for example three ids give "subid IN (?, ?, ?)"; the ids are then bound
        // in list order at indexes 1 to 3.
        sql = sql.concat(")");
        
        try {
            stmt = Ident.prepareStatement(conn, sql);
            for (int i = 0; i < subIDsL.size(); i++) {
                stmt.setString(i + 1, subIDsL.get(i));
            }
            // Logs the statement's hash with the bound ids, so log lines can be matched to one
            // query.
            Ident.getStl().debug("stmt ["+stmt.hashCode()+"] values:" + subIDsL);
            ResultSet rs = Ident.executeQuery(stmt);
            while (rs.next()) {
                final ihesubsC subc = new ihesubsC();

                subc.clNotifyUrl = rs.getString(1);
                String tmp = rs.getString(2);
                // adquery was stored uncompressed by _insert, so the plain decoder is used.
                subc.adquery = _decodeElement(tmp);
                subc.terminationTime = rs.getString(3);
                subc.subscribeID = rs.getString(4);
                subc.notifChangeUrl = rs.getString(5);
                subc.datetimesUTC = rs.getString(6);
                subc.topicExpression = rs.getString(7);
                subc.patID = rs.getString(8);
                
                v.addElement(subc);
            }

        } finally {
            try {Ident.closeStatement(stmt);} catch (final SQLException e) {sysLog.error(e);}
        }
        return v;
    }
    
    /**
     * Appends one "patID = ?" per value joined by "or", so two values give "where patID = ?  or
     * patID = ? "; the leading space of each term keeps it apart from "where". A row that matches
     * several values is still returned once.
     */
    private Vector<ihesubsC> _selectSubscribions(Connection conn, List<String> patIDValues) 
            throws Exception {
        String sql = new String("select curl,adquery,stopdt,subid, changeurl,sdatetime,subpol,patID  from Ihesubs where");
        PreparedStatement stmt = null;
        Vector<ihesubsC> v = new Vector<ihesubsC>();
        
        // Returns before the SQL is used, because a bare trailing "where" would not parse.
        if(patIDValues.size() == 0) return v;
        
        for (int i = 0; i < patIDValues.size(); i++) {
            sql = sql.concat(" patID = ? ");
            if ((i + 1) < patIDValues.size()) {
                sql = sql.concat(" or ");
            }
        }
        
        try {
            stmt = Ident.prepareStatement(conn, sql);
            for (int i = 0; i < patIDValues.size(); i++) {
                // Values are bound in list order, matching the order of the appended terms.
                stmt.setString(i + 1, patIDValues.get(i));
            } 
            Ident.getStl().debug("stmt ["+stmt.hashCode()+"] values:" + patIDValues);
            ResultSet rs = Ident.executeQuery(stmt);
            while (rs.next()) {
                final ihesubsC subc = new ihesubsC();

                subc.clNotifyUrl = rs.getString(1);
                String tmp = rs.getString(2);
                // Decoded the same way as in _selectSubscribionsByID, so both readers return the
                // same object shape.
                subc.adquery = _decodeElement(tmp);
                subc.terminationTime = rs.getString(3);
                subc.subscribeID = rs.getString(4);
                subc.notifChangeUrl = rs.getString(5);
                subc.datetimesUTC = rs.getString(6);
                subc.topicExpression = rs.getString(7);
                subc.patID = rs.getString(8);
                
                v.addElement(subc);
            }

        } finally {
            try {Ident.closeStatement(stmt);} catch (final SQLException e) {sysLog.error(e);}
        }
        return v;
    }
    
}
