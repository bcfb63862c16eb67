/*
 * Builds the list of documents to delete by running the configured stored query in pages of 900
 * rows and expanding each hit to every version that shares its logical id. When updateElgaFlag is
 * set, it also sets each found document's elgaFlag slot to "false", in both the database and the
 * cache. The merged map of uuid to patient id is cached under the service key plus "_XDSDocument",
 * which is where the create-order handler reads it. The configuration is resolved and verified in
 * classLoaded, before any _executeDaemon run.
 */
package com.lanbelor.xds.registry.handler.rtm;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.impl.misc.ebxml.XDSRegistry;
import com.lanbelor.xds.impl.misc.ebxml.rdb.SQLPersistenceManagerImpl;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheConnection;
import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.impl.misc.rtm.StoredQueryFilterCfg;
import com.lanbelor.xds.impl.misc.sq.RegistrySQ;
import com.lanbelor.xds.impl.misc.sq.XDS3StoredQueryReader;
import com.lanbelor.xds.impl.misc.sq.XDSDocument;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSDaemonHandler;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.w3c.dom.Document;

/**
 * <code>CDCworklistHandler</code> creates the worklist of documents to delete from the results of the configured stored query.
 */
public class CDCworklistHandler extends XDSDaemonHandler {
  protected STLActor _getActor(){
    return STLActor.XdsRegistry;
  }

  private StoredQueryFilterCfg querycfg = null;
  /**
   * Each inner array is a group of query argument keys, checked against the query configuration by
   * verifyRequiredQueryArgs when the class loads.
   */
  private String[][] mandatoryQueryKeysL = new String[][]{
      new String[]{"$XDSDocumentEntryCreationTimeTo","$XDSSubmissionSetSubmissionTimeTo"}
  };
  private boolean updateElgaFlag = false;

  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    // The stored-query configuration is required here and is validated at load time, so a bad
    // configuration fails before any daemon run.
    querycfg = (StoredQueryFilterCfg)handler().filter().findObject(new COBIteratorFilterClass(StoredQueryFilterCfg.class), true, true);
    querycfg.verifyRequiredQueryArgs(mandatoryQueryKeysL);
    updateElgaFlag = handler().getAttrValBool("updateElgaFlag", false);
  }

  protected int _getDefaultTransationTimeoutSec() {
    return TransationTimeoutSecNotSet; // has no Transaction timeout
  }

  public HandlerTerminationCondition _executeDaemon(DaemonTransactionInstance trans, IdentC Ident) throws Exception {
    STL log = trans.stl();
    try {
      log.reInit(null, null, null, null, new STLAction(querycfg.getKey()), null);
    } catch (Exception e) {
      log.error(e);
    }
    log.startPart(this.getClass(), "execute");

    try {
      // startRow advances by this page size, giving pages that start at 0, 900, 1800 and so on.
      int maxRows = 900;

      HashMap<String, String> allIdsH = new HashMap<>();
      int startRow = 0;
      // The loop ends only when a page returns null or an empty map.
      while(true){
        XDSDocument reply = _work(trans, querycfg, startRow, maxRows, querycfg.getTimeRange(), Ident);
        if(reply==null || reply.allIdsH == null || reply.allIdsH.size() <= 0){
          break;
        }
        log.info("XDSDocument rows found ["+reply.allIdsH.size()+"] hash ["+reply.hashCode()+"]");
        for(Map.Entry<String,String> entry: reply.allIdsH.entrySet()){
          // A uuid seen on an earlier page keeps its first patient id, and later duplicates are
          // only logged.
          if(allIdsH.containsKey(entry.getKey())){
            log.info("XDSDocument with ["+entry.getKey()+"] already stored.");
          } else {
            allIdsH.put(entry.getKey(), entry.getValue());
          }
        }
        startRow += maxRows;
      }
      log.info("No more XDSDocument found by the last query.");
      // The wrapper carries no raw bytes; only its allIdsH map holds data.
      XDSDocument allReply = new XDSDocument((byte[])null);
      allReply.allIdsH = allIdsH;

      log.info("Overall "+allReply.allIdsH.size()+"  Documents found to delete. hash ["+allReply.hashCode()+"]");
      // Even an empty map is stored, so the create-order handler finds a non-null object and
      // simply loops over no entries.
      trans.service().storeCachedObject(trans.service().getKey()+"_XDSDocument", allReply);
      return HandlerTerminationCondition.CONTINUE;
    } finally {
      log.stopActPart();
    }
  }

  private XDSDocument _work(DaemonTransactionInstance trans, StoredQueryFilterCfg sqf, int startRow, int maxRows, int timeRange, IdentC Ident) throws Exception {
    trans.stl().startPart(this.getClass(), sqf.getKey());
    try {
      trans.stl().debug("Start Query "+sqf.getKey()+" with maxRows:"+maxRows);
      Document sq = sqf.createMPQFindDocumentBySubmissionAdhocQuery(null, startRow, maxRows, timeRange);
      XDS3StoredQueryReader stq = new XDS3StoredQueryReader(sq.getDocumentElement());
      // A null reply or a null map makes this method return null, which stops the paging loop in
      // _executeDaemon.
      XDSDocument reply = new RegistrySQ().V3StoredQuery(stq, Ident, true, true);

      if(reply==null || reply.allIdsH==null){
        trans.stl().debug("No Documents found.");
        return null;
      }

      // ****************** Select all versions of each found document
      HashMap<String,String> newAllIdsH = new HashMap<>();
      trans.stl().startPart(this.getClass(),"Start Version handling with ["+reply.allIdsH.size()+"] Entries. ");
      try {
        // Each hit is copied first and its other versions are added after it. A version already in
        // the map keeps the patient id it already has.
        for (String uuid : reply.allIdsH.keySet()) {
          String patid = reply.allIdsH.get(uuid);
          newAllIdsH.put(uuid, patid);
          _selectAllVersions(uuid, newAllIdsH, Ident);
        }
      } finally {
        trans.stl().stopActPart();
      }
      trans.stl().info("Stop Version handling with ["+reply.allIdsH.size()+"] Entries. ");

      int updatecnt = 0;
      // With the flag off, this method makes no database changes and only reads.
      if(!updateElgaFlag){
        trans.stl().info("updateElgaFlag is set to [false] -> no update done.");
      } else {
        trans.stl().startPart(this.getClass(), "ElgaFlag handling");
        try {
          // The expanded map is iterated, so older versions get their elgaFlag updated as well.
          for (String uuid : newAllIdsH.keySet()) {
            if (_updateElgaFlag(uuid, Ident)) {
              updatecnt++;
            }
          }
        } finally {
          trans.stl().stopActPart();
        }
        trans.stl().info("["+updatecnt+"] Documents set to elgaflag [false]");
      }
      // The returned map includes the added versions, so a page can report more entries than the
      // query returned.
      reply.allIdsH = newAllIdsH;
      trans.stl().debug("Documents found:"+reply.allIdsH.size());
      return reply;
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Returns true if any elgaFlag slot of the document has exactly the value "true". The comparison
   * is case-sensitive, and null values are skipped.
   */
  private boolean _shouldUpdateElgaFlag(String uuid, IdentC ident) throws Exception {
    String sql = "select value from slot where parent = ? and name_ = ?";
    Vector<HashMap<String,String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident,
        sql, "Slot", new String[]{"value"}, new String[]{uuid, "urn:elga-bes:elgaFlag"});
    Enumeration<HashMap<String,String>> en = v.elements();
    while(en.hasMoreElements()){
      HashMap<String,String> res = en.nextElement();
      String value = res.get("value");
      if(value!=null && "true".equals(value)){
        return true;
      }
    }
    return false;
  }

  private boolean _updateElgaFlag(String uuid, IdentC ident) throws Exception {
    if(!updateElgaFlag){
      ident.getStl().info("updateElgaFlag is set to [false] -> no update done.");
      return false;
    }
    ident.getStl().info("******* Start Elga-Flag Handling for doc ["+uuid+"]");
    // Documents with no "true" slot are skipped, so a repeated run does not update them again.
    if(!_shouldUpdateElgaFlag(uuid, ident)){
      ident.getStl().info("ElgaFlag already set to false for Doc ["+uuid+"]");
      return false;
    }
    XDSRegistry reg = new XDSRegistry();
    CacheHanlder chSelect = CacheConnection.getCacheHandler(ident.getRegistrySelectDBConnection(), ident);
    CacheHanlder chModify = CacheConnection.getCacheHandler(ident.getRegistryModifyDBConnection(), ident);

    // The slot row is updated first. The cached ExtrinsicObject is then refreshed by removing it
    // from the store, changing its slot and storing it again. A single commit on the modify
    // connection follows all of these steps.
    int rowsupdated = reg.updateSlotValue(uuid, "urn:elga-bes:elgaFlag", "false", ident.getRegistryModifyDBConnection(), ident);
    ident.getStl().info("Set ElgaFlag to false for Document ["+uuid+"] -> rows updated ["+rowsupdated+"]");

    ExtrinsicObject oldex = chSelect.fetchExtrinsicObject(uuid);
    // A document missing from the cache only gets its database row updated.
    if(oldex!=null){
      chModify.deleteExtrinsicObjectFromStore(oldex.getId());
      chSelect.updateExtrinsicObjectSlots(oldex,
        "urn:elga-bes:elgaFlag", "false");
      chModify.storeExtrinsicObjectWithoutCacheHandling(oldex);
    }
    // This commit covers both the slot update and the cache store writes made through the modify
    // connection.
    ident.getRegistryModifyDBConnection().commit();

    ident.getStl().info("Set ElgaFlag to false for Document ["+uuid+"]");
    return true;
  }

  /**
   * Returns the first referenceIdList slot value that contains the ownDocument_setId marker,
   * matched case-insensitively, or null when no slot contains it.
   */
  private String _selectOwnSetID(String uuid, HashMap<String, String> newAllIdsH, IdentC ident) throws Exception {
    String sql = "select value from slot where parent = ? and name_ = ?";
    Vector<HashMap<String,String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident,
        sql, "Slot", new String[]{"value"}, new String[]{uuid, "urn:ihe:iti:xds:2013:referenceIdList"});
    Enumeration<HashMap<String,String>> en = v.elements();
    while(en.hasMoreElements()){
      HashMap<String,String> res = en.nextElement();
      String refidList = res.get("value");
      if(refidList!=null && refidList.toLowerCase().indexOf("urn:elga:iti:xds:2014:ownDocument_setId".toLowerCase())!=-1){
        return refidList;
      }
    }
    return null;
  }

  /**
   * Finds every ExtrinsicObject whose lid equals the given uuid, paired with the value of its
   * external identifier under the given scheme, and adds each one that is missing to the map
   * passed in.
   */
  private void _selectAllVersions(String uuid, HashMap<String, String> newAllIdsH, IdentC ident) throws Exception {
    String sql = "select doc.id , patid.value from ExtrinsicObject doc, ExternalIdentifier patid " +
        "where  patid.identificationScheme = ?  and doc.id = patid.registryObject and doc.lid = ? ";
    Vector<HashMap<String,String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident,
        sql, "ExtrinsicObject", new String[]{"id", "value"}, new String[]{"urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", uuid});
    Enumeration<HashMap<String,String>> en = v.elements();
    while(en.hasMoreElements()){
      HashMap<String,String> res = en.nextElement();
      String id = res.get("id");
      String patid = res.get("value");
      // Entries already in the map are never overwritten, which also keeps the original hit's own
      // row unchanged.
      if(!newAllIdsH.containsKey(id)){
        ident.getStl().info("Add version for doc ["+id+"] lid ["+uuid+"]");
        newAllIdsH.put(id, patid);
      }
    }
  }
}
