/*
 * Looks up configuration and identifier values across code maps whose names end in a config marker
 * or an identifier marker. The concrete CodeMapper comes from the subclass through
 * getCodeMapperInstance. Direct lookups read the map named group plus marker. Reverse lookups go
 * through searchValue, which scans the maps matching a regex for an item whose display equals the
 * identifier and derives that map's group. It then returns the group, the map name, or a value
 * from the group's other map. Reverse results, misses included, are memoised in a shared cache
 * until clearCache runs.
 */
package com.lanbelor.xds.codes.mapping;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

public abstract class BaseFilterCmAccess {


  private Category sysLog = null;

  /**
   * Memo of searchValue results, keyed by every argument that shapes the answer. Misses are stored
   * as the sentinel IS_NULL_ENTRY_CACHE, so a HashMap null still means not yet looked up. Every
   * access here is synchronized on this map.
   */
  private HashMap<String, String> mapCache = new HashMap<String, String>();

  /**
   * Suffix of config maps, e.g. group AT reads map AT_CFG. The three-argument constructor can
   * replace it, as it can identMarker.
   */
  private String cfgMarker = "_CFG";

  private String identMarker = "_Identifiers";

  /**
   * 
   * @param name
   *          log4j category for the instance
   */
  public BaseFilterCmAccess(String name) {
    sysLog = Category.getInstance("FilterCmAccess" + name);
  }

  /**
   * 
   * @param name
   *          log4j category for the instance
   * @param cfgMarker
   *          cfgMarker in codeMap
   * @param identMarker
   *          identMarker in codeMap
   */
  public BaseFilterCmAccess(String name, String cfgMarker, String identMarker) {
    sysLog = Category.getInstance("FilterCmAccess" + name);
    this.cfgMarker = cfgMarker;
    this.identMarker = identMarker;
  }

  /**
   * Drops every memoised searchValue result, hit or miss. Entries are never removed elsewhere, so
   * they stay until this runs.
   */
  protected void clearCache() {
    sysLog.info("clearCache, size :" + mapCache.size());
    synchronized (mapCache) {
      mapCache.clear();
    }
  }

  protected abstract CodeMapper getCodeMapperInstance() throws Exception;

  /**
   * Direct lookup of cfgKey in the map group+cfgMarker, e.g. AT and _CFG give AT_CFG. A missing
   * map throws, while a missing key returns null. Nothing is cached here.
   */
  public String getCfgForGroup(String group, String cfgKey) throws Exception {
    if (sysLog.isDebugEnabled()) {
      sysLog.debug("getCfgForGroup group :" + group + ", cfgKey:" + cfgKey);
    }
    CodeMap cm = getCodeMapperInstance().getCodeMap(group + cfgMarker);
    if (cm == null) {
      throw new Exception("codeMap for group NOT found :" + group + cfgMarker);
    }
    CodeItem ci = cm.get(cfgKey);
    if (ci != null) {
      return ci.getDisplay();
    }
    return null;
  }

  /**
   * Same as getCfgForGroup, but against the group+identMarker map.
   */
  public String getIdentForGroup(String group, String identKey)
      throws Exception {
    if (sysLog.isDebugEnabled()) {
      sysLog.debug("getIdentForGroup group :" + group + ", cfgKey:" + identKey);
    }
    CodeMap cm = getCodeMapperInstance().getCodeMap(group + identMarker);
    if (cm == null) {
      throw new Exception("codeMap for group NOT found :" + group + identMarker);
    }
    CodeItem ci = cm.get(identKey);
    if (ci != null) {
      return ci.getDisplay();
    }
    return null;
  }

  /**
   * Finds the identifier among identifier maps, then reads cfgKey from that group's config map.
   */
  public String getCfgForIdent(String identifier, String cfgKey)
      throws Exception {

    if (sysLog.isDebugEnabled()) {
      sysLog.debug("getCfgForIdent identifier :" + identifier + ", cfgKey:"
          + cfgKey);
    }
    return searchValue(identifier, cfgKey, cfgMarker, "getCfgForIdent",
        ".*" + identMarker, false);
  }

  /**
   * Finds the identifier among config maps, then reads cfgKey from the same group's config map.
   */
  public String getCfgForCfg(String identifier, String cfgKey) throws Exception {

    if (sysLog.isDebugEnabled()) {
      sysLog.debug("getCfgForCfg identifier :" + identifier + ", cfgKey:"
          + cfgKey);
    }
    return searchValue(identifier, cfgKey, cfgMarker, "getCfgForCfg", ".*"
        + cfgMarker, false);

  }

  /**
   * Finds the identifier in an identifier map and returns the identifierType entry of that group's
   * identifier map.
   */
  public String getIdentForIdent(String identifier, String identifierType)
      throws Exception {
    if (sysLog.isDebugEnabled()) {
      sysLog.debug("getIdentForIdent identifier :" + identifier
          + ", identifierType:" + identifierType);
    }
    return searchValue(identifier, identifierType, identMarker,
        "getIdentForIdent", ".*" + identMarker, false);
  }

  /**
   * As getIdentForIdent, but the identifier is matched in config maps.
   */
  public String getIdentForCfg(String identifier, String identifierType)
      throws Exception {

    if (sysLog.isDebugEnabled()) {
      sysLog.debug("getIdentForCfg identifier :" + identifier
          + ", identifierType:" + identifierType);
    }
    return searchValue(identifier, identifierType, identMarker,
        "getIdentForCfg", ".*" + cfgMarker, false);

  }

  /**
   * returnGr is true, so only the group is returned. identifierType and codeMapForKey then only
   * change the cache key.
   */
  public String getGroupForIdent(String identifier, String identifierType)
      throws Exception {

    if (sysLog.isDebugEnabled()) {
      sysLog.debug("getCountryForIdent identifier :" + identifier
          + ", identifierType:" + identifierType);
    }
    return searchValue(identifier, identifierType, identMarker,
        "getGroupForIdent", ".*" + identMarker, true);
  }

  /**
   * Config maps are tried before identifier maps, so an identifier present in both yields the
   * config map's group.
   */
  public String getGroupForX(String identifier) throws Exception {

    String gr = getGroupForCfg(identifier);
    if (gr == null) {
      gr = getGroupForIdent(identifier);
    }
    return gr;
  }

  /**
   * Group of the config map holding the identifier. identifierType only separates cache entries.
   */
  public String getGroupForCfg(String identifier, String identifierType)
      throws Exception {

    if (sysLog.isDebugEnabled()) {
      sysLog.debug("getCountryForIdent identifier :" + identifier
          + ", identifierType:" + identifierType);
    }
    return searchValue(identifier, identifierType, identMarker,
        "getGroupForCfg", ".*" + cfgMarker, true);
  }

  /**
   * Returns the whole config map that has keyValue as a display, or null if none. With
   * returnMapKey set, searchValue yields the map name, which is then resolved through
   * getCodeMapNotNull.
   */
  public CodeMap getMapForKeyValue(String keyValue) throws Exception {
    if (sysLog.isDebugEnabled()) {
      sysLog.debug("getMapForKeyValue keyValue :" + keyValue);
    }
    String mapKey = searchValue(keyValue, null, identMarker,
        "getMapForKeyValue", ".*" + cfgMarker, true, true);
    if (mapKey == null) {
      return null;
    }
    return getCodeMapperInstance().getCodeMapNotNull(mapKey);

  }

  public String getGroupForCfg(String identifier) throws Exception {

    if (sysLog.isDebugEnabled()) {
      sysLog.debug("getGroupForCfg identifier :" + identifier);
    }
    return searchValue(identifier, null, cfgMarker, "getGroupForCfg", ".*"
        + cfgMarker, true);
  }

  public String getGroupForIdent(String identifier) throws Exception {

    if (sysLog.isDebugEnabled()) {
      sysLog.debug("getGroupForIdent identifier :" + identifier);
    }
    return searchValue(identifier, null, identMarker, "getGroupForIdent1",
        ".*" + identMarker, true);
  }
  
  
  /**
   * Subset of maps whose names match .* plus cfgMarker, e.g. .*_CFG.
   */
  public CodeMapper getFilteredCodeMapperCfg() throws Exception {
	  
	  return getCodeMapperInstance().getFilteredCodeMaps(new String[] { ".*" + cfgMarker });
  }
  
  public CodeMapper getFilteredCodeMapperIdent() throws Exception {
	  
	  return getCodeMapperInstance().getFilteredCodeMaps(new String[] { ".*" + identMarker });
  }

  private String searchValue(String identifier, String cfgKey,
      String codeMapForKey, String what, String filterIn, boolean returnGr)
      throws Exception {
    return searchValue(identifier, cfgKey, codeMapForKey, what, filterIn,
        returnGr, false);
  }

  /**
   * 
   * @param identifier =
   *          cda or domain
   * @param cfgKey =
   *          key looked up in the target code map
   * @param codeMapForKey =
   *          CfgXDS or ident map
   * @param what =
   *          only for log. means the method which is calling
   * @param filterIn =
   *          which code maps can stand for identifiying the passed identifier
   * @param returnGr =
   *          return group for Ident only (if it's true, may be cfgKey is null)
   * @param returnMapKey =
   *          return the name of the code map containing the identifier
   * @return found value or null
   * @throws Exception
   */
  private String searchValue(String identifier, String cfgKey,
      String codeMapForKey, String what, String filterIn, boolean returnGr,
      boolean returnMapKey) throws Exception {

    boolean isDebug = sysLog.isDebugEnabled();
    if (isDebug) {
      sysLog.debug("searchValue (" + what + ") identifier :" + identifier
          + ", cfgKey:" + cfgKey + ", codeMapForKey:" + codeMapForKey);
    }
    if (identifier == null) {
      throw new Exception("searchValue (" + what + ") : identifier == NULL ");
    }
    // Key joins every argument that affects the answer. A null cfgKey becomes the text null, so
    // group lookups and key lookups get separate entries.
    String key = "CfgIdent" + identifier + filterIn + codeMapForKey + cfgKey
        + returnGr + returnMapKey;
    String cacheValue;
    synchronized (mapCache) {
      cacheValue = mapCache.get(key);
    }
    // The sentinel turns back into null, so a cached miss returns without rescanning the maps.
    if (cacheValue != null) {
      if (cacheValue.equals("IS_NULL_ENTRY_CACHE")) {
        cacheValue = null;
      }
      if (sysLog.isDebugEnabled()) {
        sysLog.debug("searchValue (" + what
            + ") return from cache, value :" + cacheValue + ", for identifier :"
            + identifier + ", key:" + key);
      }
      return cacheValue;
    }
    // Only maps whose names match the filterIn regex are scanned. The first item whose display
    // equals identifier ends the search.
    CodeMapper cMapper = getCodeMapperInstance().getFilteredCodeMaps(
        new String[] { filterIn });
    Iterator<String> it = cMapper.mapCodes.keySet().iterator();
    while (it.hasNext()) {
      CodeMap cm = cMapper.mapCodes.get(it.next().toString());
      Iterator<String> itcm = cm.keySet().iterator();
      CodeItem ci;
      while (itcm.hasNext()) {
        String k = itcm.next().toString();
        ci = cm.get(k);
        if (identifier.equals(ci.getDisplay())) {

          String v = null;
          if (returnMapKey) {
            v = cm.getName();
          } else {
            // Group comes from the map itself, else from the name before the last underscore:
            // AT_Identifiers gives AT.
            String group = cm.getGroup();
            if (group == null) {
              group = cm.getName().substring(0,
                  cm.getName().lastIndexOf("_"));
            }
            // Target map name, e.g. group AT with codeMapForKey _CFG gives AT_CFG. It is only read
            // when returnGr is false.
            String countryCfgCM = group + codeMapForKey;
            System.out.println("KEY MATCH :" + ci + " country :" + group
                + ", return group :");
            if (isDebug) {
              sysLog.debug("searchValue (" + what
                  + ") found matching identifier for :" + group
                  + ", access codeMap :" + countryCfgCM);
            }

            if (returnGr) {
              v = group;
            } else {
              CodeMap cmCfg = getCodeMapperInstance().getCodeMap(countryCfgCM);
              // A missing target map throws and is not cached, so the next call scans again.
              if (cmCfg == null) {
                throw new Exception("CmCountryAccess.searchValue (" + what
                    + ") : CodeMap == NULL (" + countryCfgCM + ") ");
              }
              ci = cmCfg.get(cfgKey);
              // The identifier matched but the key is absent. The miss is cached and no further
              // maps are tried.
              if (ci == null) {
                synchronized (mapCache) {
                  mapCache.put(key, "IS_NULL_ENTRY_CACHE");
                }
                return null;
              }
              v = ci.getDisplay();
            }

          }

          synchronized (mapCache) {
            mapCache.put(key, v);
          }
          sysLog.info("searchValue (" + what + ")  return value :" + v
              + ", for identifier :" + identifier + ", cfgKey:" + cfgKey);

          return v;

        }
      }
    }
    if (isDebug) {
      sysLog.debug("searchValue NO value found for identifier :" + identifier
          + ", cfgKey:" + cfgKey + ", return NULL");
    }
    // No scanned map held the identifier. The miss is cached so repeat calls skip the scan.
    synchronized (mapCache) {
      mapCache.put(key, "IS_NULL_ENTRY_CACHE");
    }

    return null;

  }

  public String getCfgMarker() {
    return cfgMarker;
  }

  public String getIdentMarker() {
    return identMarker;
  }

  /**
   * Prints the proxy's mapper and the group of the config map containing spirit.
   */
  public static void main(String[] args) throws Exception {
    System.out.println(ProxyCodeMapper.instance().getCodeMapper());
    System.out.println(ProxyCodeMapper.hispFilterAccess().getGroupForCfg(
        "spirit"));
  }

}
