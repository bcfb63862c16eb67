/*
 * Holds one MPQ document configuration: query and storage flags, a class code filter, and the
 * database columns used to store and query documents. _init fills everything from a CodeObject.
 * Columns and maps are filled only when storage is active, so with storage off they stay empty
 * even if querying is active.
 */
package com.lanbelor.xds.impl.misc.mpq.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.xds.utils.base.IdentC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MPQDocCfgItem {
  private List<String> storeDbColumnsL = new ArrayList<String>();
  private List<String> storedForQueryDbColumnsL = new ArrayList<String>();
  private List<String> classCodeFilterL = new ArrayList<String>();
  private Map<String,String> storeRefIdListDbMap = new HashMap<String,String>();
  private Map<String,String> queryRefIdListQueryDbMap = new HashMap<String,String>();
  private boolean queryInUse = false;
  private boolean storeInUse = false;
  private String name = null;
  private String dbTableName = null;

  public String getDbTableName() {
    return dbTableName;
  }

  public List<String> getClassCodeFilter() {
    return classCodeFilterL;
  }

  public MPQDocCfgItem(CodeObject cob, IdentC ident) throws CodeSystemException {
    _init(cob, ident);
  }
  public String getName() {
    return name;
  }
  public List<String> getStoredDbColumnsL() {
    return storeDbColumnsL;
  }
  public List<String> getStoredForQueryDbColumnsL() {
    return storedForQueryDbColumnsL;
  }
  public Map<String,String> getSTORERefIdListDbMap() {
    return storeRefIdListDbMap;
  }
  public Map<String,String> getQUERYRefIdListDbMap() {
    return queryRefIdListQueryDbMap;
  }
  public boolean isQueryInUse() {
    return queryInUse;
  }
  public boolean isStoreInUse() {
    return storeInUse;
  }

  /**
   * Each fixed column goes into both lists, so the stored and query column lists start out
   * identical.
   */
  private void _addStoreColumn(String dbColumnName) {
    storeDbColumnsL.add(dbColumnName);
    storedForQueryDbColumnsL.add(dbColumnName);
  }

  public void _init(CodeObject item, IdentC ident) throws CodeSystemException {
    this.name = item.getKey();
    queryInUse = item.getAttrValBool("isQueryActive", false);
    storeInUse = item.getAttrValBool("isStorageActive",false);
    // The table name is fixed and does not come from the configuration.
    dbTableName = "mpqdoc";
    // Replaces the initial empty list with the configured classCodeFilter, passing null as the
    // default.
    classCodeFilterL = item.getAttrValStrgList("classCodeFilter",null);

    if ( storeInUse ) {
      _addStoreColumn("eCC");
      _addStoreColumn("eTC");
      _addStoreColumn("ePC");
      _addStoreColumn("eHTC");
      _addStoreColumn("eFC");
      _addStoreColumn("status");

      _addStoreColumn("eType");

      _addStoreColumn("epat");
      _addStoreColumn("eEC");
      _addStoreColumn("eCONFC");
      _addStoreColumn("eAUTH");

      _addStoreColumn("eCTstart");
      _addStoreColumn("eCTstop");
      _addStoreColumn("eSSTstart");
      _addStoreColumn("eSSTstop");
      _addStoreColumn("eSETstart");
      _addStoreColumn("eSETstop");

      // Only active children add columns, and inactive ones are not counted as duplicates. A
      // dbColumnName seen twice throws, compared case-sensitively. Keys are upper-cased, and the
      // query map also upper-cases the column, taking only entries whose forQueryActive is not
      // false (default true). For example, key "studyId" with column "eStudy" gives
      // STUDYID->eStudy in the store map and STUDYID->ESTUDY in the query map.
      Vector<String> validate = new Vector<String>();
      CodeObject toBeSavedL = item.getCINotNull("RefIdListEntriesStoredToDatabase");
      List<CodeObject> child = toBeSavedL.getChilds();
      for ( CodeObject cob : child ) {
        if ( !cob.isActive())
          continue;
        String name = cob.getKey();
        String dcColumn = cob.getAttrValNotNull("dbColumnName");
        if ( validate.contains(dcColumn) )
          throw new CodeSystemException("Config RefIdListEntriesStoredToDatabase: Found more than ones the same dbColumnName ["+dcColumn+"]");
        validate.add(dcColumn);
        storeRefIdListDbMap.put(name.toUpperCase(),dcColumn);
        if ( cob.getAttrValBool("forQueryActive", true) ) {
          queryRefIdListQueryDbMap.put(name.toUpperCase(),dcColumn.toUpperCase());
        }
      }
    } else {
      ident.getStl().info("No MPQ Values will be stored.");
    }

  }

}
