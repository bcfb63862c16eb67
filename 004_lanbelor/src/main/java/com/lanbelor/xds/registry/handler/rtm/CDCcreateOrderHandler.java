/*
 * Turns the document map cached under the service key plus "_XDSDocument" (which
 * CDCworklistHandler writes) into orders of the configured type, one CDMaddDeleteOrder call per
 * document id and patient id pair. classLoaded must run first, because it resolves the WSE
 * forwarding target, the test mode and the order type that _executeDaemon uses. For each entry,
 * the ids and the forwarding details are put into the transaction data before the order is
 * created.
 */
package com.lanbelor.xds.registry.handler.rtm;

import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.impl.misc.rtm.CDMaddDeleteOrder;
import com.lanbelor.xds.impl.misc.sq.XDSDocument;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSDaemonHandler;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.Map;

/**
 * Creates the delete orders for the documents cached by the worklist handler.
 */
public class CDCcreateOrderHandler extends XDSDaemonHandler {
  protected STLActor _getActor(){
    return STLActor.XdsRegistry;
  }

  private boolean isTest = true;
  private WSE cfgWse = null;
  private OrderType orderType = OrderType.RTMDelete;

  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    // The WSE object comes from the handler's configuration filter, and its URL becomes the
    // forwarding target for every order this handler creates.
    cfgWse = (WSE)handler().filter().findObject(new COBIteratorFilterClass(WSE.class), true, true);
    isTest = handler().getAttrValBool("testMode");

    // Without an "orderType" attribute, the default is RTMDelete's numeric value; a number that
    // valueOf rejects aborts class loading with a CodeSystemException.
    int otype = handler().getAttrValInt("orderType", OrderType.RTMDelete.value());
    try {
      orderType = OrderType.valueOf(otype);
    } catch(Exception e) {
      e.printStackTrace();
      throw new CodeSystemException(e.getMessage(), e);
    }
  }

  protected int _getDefaultTransationTimeoutSec() {
    return TransationTimeoutSecNotSet; // has no Transaction timeout
  }

  public HandlerTerminationCondition _executeDaemon(DaemonTransactionInstance trans, IdentC Ident) throws Exception {
    STL log = trans.stl();
    try {
      // A failing log reInit is only logged and does not stop the run.
      log.reInit(null, null, null, null, new STLAction("CreateDeleteOrder"), null);
    } catch (Exception e) {
      log.error(e);
    }
    if(isTest){
      log.startPart(this.getClass(), "executeDaemon in TESTMODE !");
    } else {
      log.startPart(this.getClass(), "executeDaemon");
    }
    try {
      XDSDocument reply = (XDSDocument)trans.service().getCachedObject(trans.service().getKey()+"_XDSDocument");
      // No cached map means there is nothing to order, so the run ends normally with CONTINUE.
      if(reply==null){
        log.info("No Documents for creaeting a delete order found");
        return HandlerTerminationCondition.CONTINUE;
      }
      log.debug("Start creating delete requests for :" + reply.allIdsH);
      // Keys are document uuids and values are patient ids, as read below.
      for(Map.Entry<String,String> entry: reply.allIdsH.entrySet()){
        log.info(trans.service().getKey()+"_XDSDocumentItem:" + entry);
        // A fresh order builder is created for every entry, including entries that are then
        // skipped.
        CDMaddDeleteOrder cdm = new CDMaddDeleteOrder(cfgWse, isTest);

        String xadpid = entry.getValue();
        String docuuid = entry.getKey();
        // Entries with a null or empty id on either side get no order.
        if(xadpid==null || xadpid.length()==0 || docuuid == null || docuuid.length()==0){
          continue;
        }
        // These keys are overwritten on every pass, so they hold the current entry's values when
        // createCDMOrder runs.
        trans.data().storeCachedObject("patientid", xadpid);
        trans.data().storeCachedObject("docuuid", docuuid);

        trans.data().storeCachedObject("ForwardToWse", cfgWse);
        trans.data().storeCachedObject("ForwardToUrl", cfgWse.url());
        try {
          // Both ForwardToIp and ForwardToHost receive the URL's host name. A malformed configured
          // URL throws an SException that ends the whole loop, not just this entry.
          trans.data().storeCachedObject("ForwardToIp", cfgWse.URL().getHost());
          trans.data().storeCachedObject("ForwardToHost", cfgWse.URL().getHost());
        } catch(MalformedURLException e){
          throw new SException(SExceptionInfoSoap.UnableToCreateUrlFromCfgValue, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
        }
        try{
          cdm.createCDMOrder(orderType, trans, xadpid, docuuid, new Date());
        }catch(Exception e){
          trans.stl().warn("createCDMOrder:" + e.getMessage());
        }
      }
      return HandlerTerminationCondition.CONTINUE;
    } finally {
      log.stopActPart();
    }
  }
}
