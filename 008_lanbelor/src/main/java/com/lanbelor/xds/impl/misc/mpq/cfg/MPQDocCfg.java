/*
 * Loads the MPQ document configuration from the identity's MPQDefinition. Its lookups return that
 * single item depending on the item's storage or query flag.
 */
package com.lanbelor.xds.impl.misc.mpq.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.impl.misc.mpq.store.MPQDocEntry;
import com.lanbelor.xds.utils.base.IdentC;

import java.util.ArrayList;
import java.util.List;

public class MPQDocCfg {

  private MPQDocCfgItem mpqDocCfgItem = null;

  public MPQDocCfg(IdentC ident) throws CodeSystemException {
    _init(ident);
  }

  /**
   * Looks up MPQDocuments first as a CI, then as a CL. If neither exists, or MPQDefinition is
   * missing, mpqDocCfgItem stays null and every lookup below returns null or an empty list.
   */
  public void _init(IdentC ident) throws CodeSystemException {

    CodeObject mainitem = ident.getMPQDefinition();
    if ( mainitem == null ) {
      ident.getStl().warn("No MPQDefinition config found ! No MPQ Index.");
      return;
    }
    Object ci = mainitem.getCI("MPQDocuments");
    if ( ci == null )
      ci = mainitem.getCL("MPQDocuments");
    if ( ci != null ) {
      mpqDocCfgItem = new MPQDocCfgItem((CodeObject)ci, ident);
    } else {
      ident.getStl().warn("No MPQDocuments config found ! No MPQ Index.");
    }

  }

  /**
   * Yields at most one name, and none when storage is off, so callers get an empty list rather
   * than null.
   */
  public List<String> getDbTableNames() {
    List<String> names = new ArrayList<String>();
    if ( mpqDocCfgItem != null )
      if ( mpqDocCfgItem.isStoreInUse()) {
        String tableName = mpqDocCfgItem.getDbTableName();
        names.add(tableName);
      }
    return names;
  }

  public MPQDocCfgItem findDocStoreCfg(MPQDocEntry docsEntry, STL stl) throws Exception {
    if ( mpqDocCfgItem != null )
      if ( mpqDocCfgItem.isStoreInUse())
        return mpqDocCfgItem;
    return null;
  }
  public MPQDocCfgItem findDocQueryCfg(STL stl) throws Exception {
    if ( mpqDocCfgItem != null )
      if ( mpqDocCfgItem.isQueryInUse())
        return mpqDocCfgItem;
    return null;
  }
  public MPQDocCfgItem findDocQueryCfgWithoutCheck(STL stl) throws Exception {
    if ( mpqDocCfgItem != null )
      return mpqDocCfgItem;
    return null;
  }

}
