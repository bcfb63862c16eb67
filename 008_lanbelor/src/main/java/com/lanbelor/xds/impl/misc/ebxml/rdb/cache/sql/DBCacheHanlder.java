/*
 * Stores cached registry objects as byte rows in three cache tables and reads them back,
 * implementing the storage hooks of CacheHanlder with JDBC through the inherited Ident helper. A
 * store marshals the object and deflates it when compressQueryCache is on. It then updates the row
 * of the uuid, and inserts a new row only when no row was changed. Reads select uuid, objmessb and
 * cmode, inflate the rows with cmode 1 and return bytes or unmarshalled objects; the batch read
 * also removes hits from the caller's map and sets the status given there. Each method checks the
 * table name against the three names set in the constructor before that name goes into SQL.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.sql;

import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;

/**
 * The object cache in the registry database: tables objex (ExtrinsicObject), objreg
 * (RegistryPackage) and objassoc (Association), one row per object with uuid, the marshalled XML
 * in objmessb and cmode (0 as it is, 1 zlib-deflated, chosen by compressQueryCache).
 */
public class DBCacheHanlder extends CacheHanlder<Connection> {

    /** Ids per IN list when splitSQ_SqlByMoreThan900Values is on. */
    private static final int MAX_IN_VALUES = 900;

    /**
     * The table name fields belong to CacheHanlder; they are set after super, and _checkTable
     * compares against them.
     */
    public DBCacheHanlder(Connection conn, IdentC ident) throws Exception {
        super(conn, ident);
        AssocTable = "objassoc";
        ExObjTable = "objex";
        RegPackTable = "objreg";
    }

    /**
     * Only the three cache tables are accepted, as the name goes into the SQL.
     */
    private void _checkTable(String tableName) throws Exception {
        // An exact, case-sensitive match is required, since the name is concatenated into every
        // statement of this class.
        if (!ExObjTable.equals(tableName) && !RegPackTable.equals(tableName) && !AssocTable.equals(tableName)) {
            throw new Exception("Unknown CacheTable:" + tableName);
        }
    }

    /**
     * Replaces the row of uuid, or adds one.
     */
    protected void _storeObject(Connection conn, String uuid, Object obj, String tableName) throws Exception {
        if (uuid == null || uuid.length() == 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
        _checkTable(tableName);
        // Read on each store, and cmode is saved per row, so compressed and plain rows can sit
        // side by side and _select handles both.
        boolean compress = Ident.getAttrValBool(ConfigKeys.compressQueryCache, false);
        byte[] mess = marshalutil.marshallToByte(obj);
        if (compress) {
            mess = _compress(mess);
        }
        int cmode = compress ? 1 : 0;
        // The update comes first, so an existing uuid keeps one row and gets its bytes and cmode
        // replaced.
        PreparedStatement stmt = Ident.prepareStatement(conn, "update " + tableName + " set objmessb = ?, cmode = ? where uuid = ?");
        try {
            stmt.setBytes(1, mess);
            stmt.setInt(2, cmode);
            stmt.setString(3, uuid);
            Ident.execute(stmt);
            // A positive count means the row existed; otherwise control falls through to the
            // insert after the update statement is closed.
            if (stmt.getUpdateCount() > 0) {
                return;
            }
        } finally {
            Ident.closeStatement(stmt);
        }
        // Reached only when the update changed no row.
        stmt = Ident.prepareStatement(conn, "insert into " + tableName + " (uuid, objmessb, cmode) values (?, ?, ?)");
        try {
            stmt.setString(1, uuid);
            stmt.setBytes(2, mess);
            stmt.setInt(3, cmode);
            Ident.execute(stmt);
            Ident.getStl().debug("stored in cache " + tableName + ": " + uuid + " cmode " + cmode);
        } finally {
            Ident.closeStatement(stmt);
        }
    }

    protected void _deleteFromStorage(Connection conn, String uuid, String tableName) throws Exception {
        if (uuid == null || uuid.length() == 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
        _checkTable(tableName);
        PreparedStatement stmt = Ident.prepareStatement(conn, "delete from " + tableName + " where uuid = ?");
        try {
            stmt.setString(1, uuid);
            Ident.execute(stmt);
            // Logs the number of rows removed; zero when the uuid was not cached.
            Ident.getStl().debug("deleted from cache " + tableName + ": " + uuid + " rows " + stmt.getUpdateCount());
        } finally {
            Ident.closeStatement(stmt);
        }
    }

    /**
     * The XML of uuid, inflated when stored with cmode 1; null when there is no row.
     */
    protected byte[] _fetchFromStorage(Connection conn, String uuid, String tableName) throws Exception {
        if (uuid == null || uuid.length() == 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
        _checkTable(tableName);
        List<String> ids = new ArrayList<String>();
        ids.add(uuid);
        HashMap<String, byte[]> found = new HashMap<String, byte[]>();
        // Reuses the batch select with a single id, so the same inflation and cmode check apply;
        // with no row, found.get gives null.
        _select(conn, ids, tableName, found);
        return found.get(uuid);
    }

    /**
     * One entry per id of idsH found in tableName, in the order of idsH: the object when masrshal
     * is set, else its XML. Found ids are removed from idsH, so only the misses remain there. The
     * cache holds objects as Approved; an id whose status in idsH is another one gets that status.
     */
    @SuppressWarnings("rawtypes")
    protected Vector _fetchAllFromStorage(Connection conn, HashMap<String, String> idsH, String tableName, boolean masrshal) throws Exception {
        if (idsH == null || idsH.size() == 0) throw new Exception("CacheHanlder: Key <idsH> is null or zero length !");
        _checkTable(tableName);
        // Decides below whether an Approved status in idsH can skip the status override.
        boolean checkapp = _isCheckApprovedActive();
        List<String> ids = new ArrayList<String>(idsH.keySet());
        HashMap<String, byte[]> found = new HashMap<String, byte[]>();
        // With splitting on, 2000 ids run as IN lists of 900, 900 and 200; with it off, the chunk
        // equals the list size and one select covers them all.
        int chunk = _issplitSQ_SqlByMoreThan900ValuesActive() ? MAX_IN_VALUES : ids.size();
        for (int from = 0; from < ids.size(); from += chunk) {
            _select(conn, ids.subList(from, Math.min(ids.size(), from + chunk)), tableName, found);
        }
        Vector<Object> v = new Vector<Object>();
        for (String id : ids) {
            byte[] mess = found.get(id);
            // Rows of fewer than two bytes, or null after inflating empty data, count as misses
            // and stay in idsH.
            if (mess == null || mess.length < 2) continue;
            // Removing the hit from the caller's map is what leaves only the misses there.
            String status = idsH.remove(id);
            // The cached form is returned unchanged when idsH has no status for the id, or when
            // checkApproved is active and the status ends with "Approved".
            if (status == null || (checkapp && status.endsWith("Approved"))) {
                v.addElement(masrshal ? marshalutil.unmarshall(mess) : mess);
                continue;
            }
            // In every other case the object is unmarshalled so that its status can be replaced by
            // the one given in idsH.
            Object o1 = marshalutil.unmarshall(mess);
            // Only the three cached types get the status; any other unmarshalled type keeps the
            // status it was stored with.
            if (o1 instanceof ExtrinsicObject) {
                ((ExtrinsicObject) o1).setStatus(status);
            } else if (o1 instanceof RegistryPackage) {
                ((RegistryPackage) o1).setStatus(status);
            } else if (o1 instanceof Association) {
                ((Association) o1).setStatus(status);
            }
            // When masrshal is false, the changed object is marshalled back to bytes, so callers
            // always get bytes in that mode.
            v.addElement(masrshal ? o1 : marshalutil.marshallToByte(o1));
        }
        Ident.getStl().debug("fetched from cache " + tableName + ": " + v.size() + " of " + ids.size());
        return v;
    }

    /**
     * Puts the XML of the rows of ids into found.
     */
    private void _select(Connection conn, List<String> ids, String tableName, HashMap<String, byte[]> found) throws Exception {
        // One placeholder per id; the caller never passes an empty list, since idsH is checked
        // first and the fetch passes one id.
        StringBuilder sql = new StringBuilder("select uuid, objmessb, cmode from " + tableName + " where uuid in (");
        for (int i = 0; i < ids.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(")");
        PreparedStatement stmt = Ident.prepareStatement(conn, sql.toString());
        try {
            for (int i = 0; i < ids.size(); i++) {
                stmt.setString(i + 1, ids.get(i));
            }
            ResultSet rs = Ident.executeQuery(stmt);
            while (rs.next()) {
                String uuid = rs.getString(1);
                byte[] mess = rs.getBytes(2);
                int cmode = rs.getInt(3);
                // Mode 1 rows are inflated, mode 0 rows are used as stored, and any other mode
                // aborts the whole select.
                if (cmode == 1) {
                    mess = _decompress(mess);
                } else if (cmode != 0) {
                    throw new Exception("Unknown cmode=" + cmode + " for cache-entry with id=" + uuid + " in " + tableName);
                }
                found.put(uuid, mess);
            }
            rs.close();
        } finally {
            Ident.closeStatement(stmt);
        }
    }

    /**
     * close finishes the deflater and writes the zlib trailer, so the bytes are complete only
     * after it, which is why toByteArray comes last.
     */
    private byte[] _compress(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream zip = new DeflaterOutputStream(out);
        zip.write(data);
        zip.close();
        return out.toByteArray();
    }

    private byte[] _decompress(byte[] data) throws Exception {
        // Null or empty stored bytes give null, which both fetch methods treat as no entry.
        if (data == null || data.length == 0) {
            return null;
        }
        InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] cbuf = new byte[8192];
            int len;
            // Reads the inflated data in 8192-byte chunks until the end of the stream.
            while ((len = in.read(cbuf)) != -1) {
                bout.write(cbuf, 0, len);
            }
            return bout.toByteArray();
        } finally {
            in.close();
        }
    }
}
