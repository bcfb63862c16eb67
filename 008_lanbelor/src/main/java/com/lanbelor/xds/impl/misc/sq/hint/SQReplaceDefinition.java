/*
 * Keeps a process-wide table, built once from the domain's stored-query replacement configuration,
 * that maps a normalized SELECT written with $1, $2 placeholders to a replacement statement, and
 * swaps matching queries for their replacement. The first call to getStoredQueryReplaceDefinition
 * builds the single instance with that call's ident, and later callers share it. getModifiedSql
 * turns an incoming ? query into $ form with _convertSQL and finds its HintDef. It then returns
 * the replacement in ? form and rewrites the caller's parameter list in place, so the values
 * follow the replacement's $ numbering. With no configuration hintMap stays null and queries pass
 * through unchanged.
 */
package com.lanbelor.xds.impl.misc.sq.hint;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.xds.utils.base.IdentC;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Datei HintDefinition: StoredQuery Replacement Definition Konfiguration auf Domain Level in hosts activate new SQL for STored Queries
 * 
 */
public class SQReplaceDefinition
{

    // Singleton
    private static volatile SQReplaceDefinition hint = null;

    private SQReplaceDefinition(IdentC ident)
    {
        _init(ident);

    }

    public static SQReplaceDefinition getStoredQueryReplaceDefinition(IdentC ident)
    {
        // The unlocked check avoids synchronization after creation, and the volatile field
        // publishes the fully built instance.
        if (hint == null)
        {
            synchronized (SQReplaceDefinition.class)
            {
                // doublechecked locking
                if (hint == null)
                {
                    hint = new SQReplaceDefinition(ident);
                }
            }
        }
        return hint;
    }

    // --------------

    private Map<String, HintDef> hintMap = null;
    
    /**
     * Holds one replacement entry: the configured replacement in $ form, the matched original, and
     * the replacement converted to plain ? placeholders for a prepared statement. The $ numbers in
     * replacedDollarSql refer to positions in the original query's parameter list.
     */
    public class HintDef {
        /**
         * Neues sql format
         */
        public String replacedDollarSql = null;
        /**
         * Original Select SQL in $ Format
         */
        public String origDollarSql = null;
        /**
         * neues sql format
         */
        public String replacedSql = null;
        
        public HintDef(String replacedDollarSql, String origDollarSql) {
            this.replacedDollarSql = replacedDollarSql;
            this.origDollarSql = origDollarSql;
            // converting the new format to simple prepared statement format
            this.replacedSql = SqlHelper.toQuestionMarkSql(replacedDollarSql);
        }
    }

    /**
     * Init Hint Map
     */
    public void _init(IdentC ident)
    {
        // HintDefinition
        try
        {
            // Without a definition node the map stays null and getModifiedSql returns every query
            // unchanged.
            CodeObject mainitem = ident.getStoredQueryReplaceDefinition();
            if (mainitem == null)
            {
                ident.getStl().info("No SQReplaceDefinition config found !");
                return;
            }
            // The definition list is read as a CI entry first and as a CL entry if that is absent.
            Object ci = mainitem.getCI("SQReplaceDefinition");
            if (ci == null)
                ci = mainitem.getCL("SQReplaceDefinition");
            if (ci != null)
            {
                // Name sollte der sql Befehl sein
                hintMap = new HashMap<String, HintDef>();
                // Kinder
                List<CodeObject> child = ((CodeObject)ci).getChilds();
                for (CodeObject cob : child)
                {
                    if (!cob.isActive())
                        continue;
                    // The value attribute holds the replacement and sql holds the original query,
                    // and each must be present and at least two characters long after trimming.
                    String value = cob.getAttrVal("value");
                    String sql = cob.getAttrValNotNull("sql");
                    if (value == null || value.trim().length() < 2)
                    {
                        ident.getStl().warn("[SQReplaceDefinition] No value given for  'value' Attribute for key[" + cob.getKey() + "] sql [" + sql + "]");
                        continue;
                    }
                    if (sql == null || sql.trim().length() < 2)
                    {
                        ident.getStl().warn("[SQReplaceDefinition] No value given for 'sql' Attribute for key[" + cob.getKey() +
                                "] hint [" + value + "]");
                        continue;
                    }
                    // Muss mit select beginnen - danach dann nur andere Bereiche, sonst wird es nicht akzeptiert
                    String tmp = sql.substring(0, Math.min(10, sql.length())).toLowerCase();
                    int index = tmp.indexOf("select");
                    if (index == -1)
                    {
                        ident.getStl().info("It's not an Select SQL -> don't include Hint.");
                        continue;
                    }
                    // white Space entfernen
                    sql = sql.replaceAll("\\s{2,}", " ");
                    // The original sql is normalized like incoming queries but is not converted,
                    // so it must already be written with $1, $2 numbered in the order its
                    // placeholders appear.
                    sql = sql.trim();
                    HintDef hdef = new HintDef(value, sql);
                    ident.getStl().info("[SQReplaceDefinition] for sql [" + sql + "]");
                    // A duplicate normalized sql key overwrites the earlier entry.
                    hintMap.put(sql, hdef);
                }
            }
            else
            {
                ident.getStl().info("No SQReplaceDefinition config found !");
            }
        }
        catch (Exception e)
        {
            // On failure, entries added before the error remain in the map.
            ident.getStl().warn("Can't init SQReplaceDefinition [" + e.getMessage() + "]", e);
            e.printStackTrace();
        }
    }
    
    /**
     * convert simple question mark format to $1 format
     */
    private String _convertSQL(String sql, IdentC ident) {
        // white Space entfernen
        if (sql == null || sql.length() == 0)
            return null;
        // Normalizing before numbering makes "select a  from t where x = ?" become the key "select
        // a from t where x = $1" whatever the caller's spacing.
        sql = sql.replaceAll("\\s{2,}", " ");
        sql = sql.trim();
        // use dollar format as key
        String dollarSql = SqlHelper.toDollarSql(sql);
        return dollarSql;        
    }

    /**
     * Return replacement definition for the given sql - otherwise null
     */
    private HintDef _getDefinitionForQuery(String sql, IdentC ident)
    {
        if (sql == null || sql.length() == 0)
            return null;
        
        // make up DollarSql
        String dollarSql = _convertSQL(sql, ident);
        
        // Only an exact match of the normalized $ form finds an entry; otherwise the result is
        // null.
        HintDef hdef = hintMap.get(dollarSql);
        // oder null
        return hdef;
    }

    public String getModifiedSql(String sql, IdentC ident, List<Object> params)
    {
        try
        {
            // check if HintDefinition here
            if (hintMap == null)
                return sql;
            // Very short sql, a null parameter list and more than 50 parameters all leave both sql
            // and params untouched.
            if( sql==null || sql.length()<5 ) {
                ident.getStl().info("getModifiedSql: no sql given -> do nothing.");
                return sql;
            }
            if( params==null ) {
                ident.getStl().info("getModifiedSql: no sql params given -> do nothing.");
                return sql;
            }
            if (params.size()>50) {
                ident.getStl().info("getModifiedSql: sql params > 50 -> do nothing.");
                return sql;                
            }
            // Muss mit select beginnen - danach dann nur andere Bereiche, sonst wird es nicht akzeptiert
            String tmp = sql.substring(0, 10).toLowerCase();
            int index = tmp.indexOf("select");
            if (index == -1)
            {
                ident.getStl().info("getModifiedSql: It's not an Select SQL ["+tmp+"] -> do nothing.");
                return sql;
            }
            HintDef hdef = _getDefinitionForQuery(sql, ident);
            if( hdef==null) {
                // The log shows the exact $ key that failed to match, which is the form a
                // configuration entry must use.
                ident.getStl().info("getModifiedSql can't find replacement for SQL ["+_convertSQL(sql, ident)+"]");
                return sql;
            }
            // For example, the key "select * from t where a=$1 and b=$2" with replacement "select
            // * from t where b=$2 and a=$1" returns "select * from t where b=? and a=?".
            String newSql = hdef.replacedSql;
            ident.getStl().info("Replaced SQL:" + newSql);
            
            // reindex parameters
            ident.getStl().info("Reindex SQL Parameters before " + params);
            // Continuing the example, params [x, y] become [y, x]. A $n used twice repeats its
            // value, and a $n beyond the list size is logged and skipped, which shortens the list.
            List<Object> newParams = SqlHelper.reIndexParams(hdef.replacedDollarSql, params, ident.getStl());
            // The caller's list is cleared and refilled rather than replaced, so the caller sees
            // the reordered values that go with the returned sql.
            params.clear();
            params.addAll(newParams);
            ident.getStl().info("Reindex SQL Parameters new order " + params);
            return newSql;
        }
        catch (Exception e)
        {
            // Any exception returns the caller's original sql.
            ident.getStl().warn("Can't replace Sql [" + e.getMessage() + "] [" + sql + "]", e);
            e.printStackTrace();
            return sql;
        }
    }
}
