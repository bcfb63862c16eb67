/*
 * Holds one named code list as an insertion-ordered map from each item's code to its CodeItem,
 * together with the list's group, class scheme, source file name and code system. Items are added
 * through addCodeItem, which decides what happens to a repeated code. After loading, resolveLinks
 * lets every item resolve its links against the full set of maps and re-keys any item whose code
 * changed. The value getters at the end hand this map to CMUtil to read item values by key, either
 * as required values or with a default.
 */
package com.lanbelor.xds.codes.mapping;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CodeMap extends LinkedHashMap<String, CodeItem> implements Serializable
{
    private static Logger sysLog = Logger.getLogger("spirit.codes.CodeMap");

    private static final long serialVersionUID = -8995850305231522098L;
    private String group;
    private String name;
    private String classScheme;
    public static final String TYPE_FolderCodeList = "folderCodeList";
    public static final String TYPE_ProxySoapActionToXACMLAction = "ProxySoapActionToXACMLAction";
    public static final String TYPE_ProxyOrganizationToDomains = "ProxyOrganizationToDomains";
    private String fullFileName = null;
    private String codeSystem;
    private String codeSystemName;

    /**
     * Returns an empty string instead of null, so callers can concatenate or compare without a
     * null check; the no-argument constructor leaves this field null.
     */
    public String getCodeSystem()
    {
        if (this.codeSystem == null)
        {
            return "";
        }
        return codeSystem;
    }

    public String getCodeSystemName()
    {
        if (this.codeSystemName == null)
        {
            return "";
        }
        return codeSystemName;
    }


    /**
     * Read by addCodeItem: when true, a repeated code whose stored item has a non-null code
     * variable is only logged, and the new item is dropped.
     */
    private boolean ignoreDuplicatesIfFirstIsVariable = false;

    public CodeMap()
    {
    }

    /**
     * Rejects a name that is null, blank after trimming, or the literal text "null". The other
     * values are stored as given, so codeSystem and codeSystemName may be null and are read
     * through their null-safe getters.
     */
    public CodeMap(String group, String name, String classScheme, String fullFileName, String codeSystem, String codeSystemName)
    {
        if (name == null || name.equals("null") || name.trim().length() == 0)
        {
            throw new IllegalArgumentException("name of CodeMap is null or empty :" + name);
        }
        this.fullFileName = fullFileName;
        this.name = name;
        this.codeSystem = codeSystem;
        this.codeSystemName = codeSystemName;
        this.group = group;
        this.classScheme = classScheme;
    }

    /**
     * Stores the item under its code. For a code already present, the checks run in order: first
     * the variable rule, then the stored item's overwrite flag, then the new item's flag. Only the
     * third check replaces the stored item. The first two keep the stored item and drop the new
     * one. If none applies, an Exception is thrown and the map is left unchanged.
     */
    public void addCodeItem(CodeItem item) throws Exception
    {
        if (this.containsKey(item.getCode()))
        {
            CodeItem ci = this.get(item.getCode());
            if ((ignoreDuplicatesIfFirstIsVariable) && (ci.getCodeVariable() != null))
            {
                sysLog.info("CodeMap.CodeItem exists >" + item + ", name >" + name
                    + ", allow duplicate -> ignoreDuplicatesIfFirstIsVariable == true");
            }
            else if (ci.isOverWriteDuplicate())
            {
                sysLog.info("CodeMap.CodeItem exists >" + item + ", name >" + name
                    + ", allow duplicate -> existing is overWriteDuplicate == true");
            }
            else if (item.isOverWriteDuplicate())
            {
                sysLog.info("CodeMap.CodeItem exists >" + item + ", name >" + name
                    + ", allow duplicate -> newOne is overWriteDuplicate == true");
                this.put(item.getCode(), item);
            }
            else
            {
                throw new Exception("CodeMap.CodeItem exists first is NO varialbe >" + item + ", name >" + name);
            }
        }
        else
        {
            this.put(item.getCode(), item);
        }
    }

    public CodeItem getCodeItem(String code)
    {
        return this.get(code);
    }

    /**
     * Unlike getCodeItem, a missing code raises IllegalArgumentException rather than returning
     * null.
     */
    public CodeItem getCodeItemNotNull(String code)
    {
        CodeItem ci = this.get(code);
        if (ci == null)
        {
            throw new IllegalArgumentException("CodeItem not found :" + code);
        }
        return ci;
    }

    /**
     * Keys must not change while the key set is being iterated, because a structural change would
     * break the iterator. So items whose code changed are first collected under their old key and
     * then re-keyed in a second pass.
     */
    public void resolveLinks(Map<String, CodeMap> mapCodes)
    {
        Iterator<String> it = this.keySet().iterator();
        HashMap<String, CodeItem> changedKeys = new HashMap<String, CodeItem>();
        while (it.hasNext())
        {
            CodeItem ci = get(it.next());
            String oldKey = ci.getCode();
            ci.resolveLinks(mapCodes, fullFileName);
            if (!ci.getCode().equals(oldKey))
            {
                changedKeys.put(oldKey, ci);
            }
        }
        it = changedKeys.keySet().iterator();
        while (it.hasNext())
        {
            String oldKey = it.next();
            CodeItem ci = changedKeys.get(oldKey);
            // Removing and putting again moves the item to the end of the insertion order; if its
            // new code equals another existing key, put replaces that entry.
            remove(oldKey);
            put(ci.getCode(), ci);
        }

    }

    /**
     * Builds a header line followed by one line per item in insertion order, each produced by the
     * CodeItem's own toString.
     */
    public String toString()
    {
        String s = "CodeMap.name :'" + name + "', classScheme :'" + classScheme + "'\n";
        Iterator it = keySet().iterator();
        while (it.hasNext())
        {
            s = s + get(it.next().toString()) + "\n";
        }
        return s;
    }

    public String toHeaderString()
    {
        String s = "name :'" + name + "', classScheme :'" + classScheme + "'\n ";
        return s;
    }

    public String getClassScheme()
    {
        return classScheme;
    }

    public void setClassScheme(String classScheme)
    {
        this.classScheme = classScheme;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getGroup()
    {
        return group;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public String getFullFileName()
    {
        return fullFileName;
    }

    public boolean isIgnoreDuplicatesIfFirstIsVariable()
    {
        return ignoreDuplicatesIfFirstIsVariable;
    }

    public void setIgnoreDuplicatesIfFirstIsVariable(boolean allowDuplicateIfFirstIsVariable)
    {
        this.ignoreDuplicatesIfFirstIsVariable = allowDuplicateIfFirstIsVariable;
    }

    public String getNotNull(String key) throws Exception
    {
        return CMUtil.getCINotNull(this, key);
    }

    public boolean getCINotNullBool(String key) throws Exception
    {
        return CMUtil.getCINotNullBool(this, key);
    }

    public int getNotNullInt(String key) throws Exception
    {
        return CMUtil.getCINotNullInt(this, key);
    }

    public String getCIValue(String key, String def) throws Exception
    {
        return CMUtil.getCIValue(this, key, def);
    }

    public int getCIValueInt(String key, int def) throws Exception
    {
        return CMUtil.getCIValueInt(this, key, def);
    }

    public boolean getCIValueBool(String key, boolean def) throws Exception
    {
        return CMUtil.getCIValueBool(this, key, def);
    }
}
