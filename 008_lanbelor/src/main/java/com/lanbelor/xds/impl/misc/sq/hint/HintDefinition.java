/*
 * Holds a process-wide table, built once from the domain's hint configuration, that maps a
 * normalized SELECT statement to an optimizer hint, and rewrites matching queries by inserting
 * that hint right after the leading select keyword. The first call to getHintDefinition builds the
 * single instance with that call's ident, and later calls get the same instance whatever ident
 * they pass. _init fills hintMap. addHintToSql normalizes an incoming query the same way, looks it
 * up through _getHintForQuery and splices the hint in with _addHintToSql. With no configuration
 * hintMap stays null and every query comes back unchanged.
 */
package com.lanbelor.xds.impl.misc.sq.hint;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.xds.utils.base.IdentC;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Datei HintDefinition: HintDefinition Configuration Konfiguration auf Domain Level In hosts Konfiguration
 * 
 * Activate Changing or Add-On SQL
 * 
 */
public class HintDefinition
{

    // Singleton
    private static volatile HintDefinition hint = null;

    private HintDefinition(IdentC ident)
    {
        _init(ident);
    }

    public static HintDefinition getHintDefinition(IdentC ident)
    {

        // The unlocked check skips synchronization once the instance exists, and the volatile
        // field makes the fully built instance visible to other threads.
        if (hint == null)
        {
            synchronized (HintDefinition.class)
            {
                // doublechecked locking
                if (hint == null)
                {
                    hint = new HintDefinition(ident);
                }
            }
        }
        return hint;
    }

    // --------------

    private Map<String, String> hintMap = null;

    /**
     * Init Hint Map
     */
    public void _init(IdentC ident)
    {
        // HintDefinition
        try
        {
            CodeObject mainitem = ident.getHintDefinition();
            // Without a hint definition node the map stays null, which addHintToSql treats as
            // nothing to do.
            if (mainitem == null)
            {
                ident.getStl().info("No HintDefinition config found !");
                return;
            }
            // The definition list may be stored as a CI or a CL entry under the same name, and the
            // CI form is tried first.
            Object ci = mainitem.getCI("SQLHintDefinitions");
            if (ci == null)
                ci = mainitem.getCL("SQLHintDefinitions");
            if (ci != null)
            {
                // Name sollte der sql Befehl sein
                hintMap = new HashMap<String, String>();
                // Kinder
                List<CodeObject> child = ((CodeObject)ci).getChilds();
                for (CodeObject cob : child)
                {
                    // Inactive entries are skipped, so only active ones reach the map.
                    if (!cob.isActive())
                        continue;
                    String hint = cob.getAttrVal("hint");
                    String sql = cob.getAttrValNotNull("sql");
                    // Entries whose hint or sql is missing or shorter than two characters after
                    // trimming are logged and left out.
                    if (hint == null || hint.trim().length() < 2)
                    {
                        ident.getStl().warn("[SQLHintDefinitions] No value given for  'hint' Attribute for key[" + cob.getKey() + "] sql [" + sql + "]");
                        continue;
                    }
                    if (sql == null || sql.trim().length() < 2)
                    {
                        ident.getStl().warn("[SQLHintDefinitions] No value given for 'sql' Attribute for key[" + cob.getKey() +
                                "] hint [" + hint + "]");
                        continue;
                    }
                    // white Space entfernen
                    sql = sql.replaceAll("\\s{2,}", " ");
                    // Keys are normalized: runs of two or more whitespace characters become one
                    // space and the ends are trimmed, so "select  a\n\nfrom t " becomes "select a
                    // from t", while a single tab or newline stays as is. _getHintForQuery applies
                    // the same steps, so lookups match.
                    sql = sql.trim();
                    // A later entry with the same normalized sql replaces an earlier one.
                    hintMap.put(sql, hint);
                }
            }
            else
            {
                ident.getStl().info("No HintDefinition config found !");
            }
        }
        catch (Exception e)
        {
            // On any failure the map keeps whatever entries were added before the error.
            ident.getStl().warn("Can't init HintDefinition [" + e.getMessage() + "]", e);
            e.printStackTrace();
        }
    }

    /**
     * Muss mit select beginnen - danach dann nur andere Bereiche, sonst wird es nicht akzeptiert
     */
    private String _addHintToSql(String sql, String hint, IdentC ident)
    {
        // Queries under ten characters are left alone, which also keeps the ten-character
        // substring below in bounds.
        if (sql == null || sql.length() < 10)
            return sql;
        if (hint == null || hint.length() == 0)
            return sql;
        String tmp = sql.substring(0, 10).toLowerCase();
        // The word select must appear in the first ten characters, ignoring case, and any text
        // before it is dropped from the result.
        int index = tmp.indexOf("select");
        if (index == -1)
        {
            ident.getStl().info("It's not an Select SQL -> don't include Hint.");
            return sql;
        }
        String newSql = "Select " + hint + " " + sql.substring(index + "select".length());
        return newSql;

    }

    /**
     * Return Hint configured for the given sql - otherwise null
     */
    private String _getHintForQuery(String sql, IdentC ident)
    {
        // Short queries get no hint, and the lookup key is built with the same normalization as in
        // _init.
        if (sql == null || sql.length() < 10)
            return null;

        // white Space entfernen
        sql = sql.replaceAll("\\s{2,}", " ");
        sql = sql.trim();

        String hint = hintMap.get(sql);

        ident.getStl().info("[SQL-Hint] Hint [" + hint + "] for Sql [" + sql + "]");
        // oder null
        return hint;
    }

    public String addHintToSql(String sql, IdentC ident)
    {
        try
        {
            // check if HintDefinition here
            if (hintMap == null)
                return sql;
            // A hint is applied only when the normalized query exactly matches a configured sql.
            String sqlHint = _getHintForQuery(sql, ident);
            if (sqlHint == null)
                return sql;
            // otherwise - create new Sql
            String newSql = _addHintToSql(sql, sqlHint, ident);
            ident.getStl().info(newSql);
            return newSql;
        }
        catch (Exception e)
        {
            // Any exception returns the caller's original sql, so the query still runs without a
            // hint.
            ident.getStl().warn("Can't add Hint To Sql [" + e.getMessage() + "] [" + sql + "]", e);
            e.printStackTrace();
            return sql;
        }
    }

}
