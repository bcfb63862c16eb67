/*
 * Runs as a daemon step that selects pending notification orders older than a configured delay and
 * handles each one that is not claimed elsewhere. For each such order it loads the stored order,
 * wraps its notify element in a SOAP 1.2 message and passes the message to a configured service
 * through a gateway handler. On success the order row is deleted. On failure the stack trace and a
 * raised error count are written back to the order. classLoaded must run before any daemon
 * execution, since it resolves the target service.
 */
package com.lanbelor.xds.dsub.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.impl.misc.dsub.SQLSubscribeHandl;
import com.lanbelor.xds.impl.misc.dsub.Tool;
import com.lanbelor.xds.impl.misc.dsub.XDSSubscribe;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.GWHandler;
import com.lanbelor.xds.utils.handler.UniqueDSUBUpdateDBHanlder;
import com.lanbelor.xds.utils.handler.XDSDaemonHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.UUID;

import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DSubNotifyDaemonHandler2 extends XDSDaemonHandler
{
  /**
   * Upper bound on how many orders one run selects, overridden by the handler attribute
   * "numberOfOrdersPerRun".
   */
  private int numberOfOrdersPerRun = 5;
  /**
   * Minimum age in minutes an order must reach before it is picked up; applied as a negative
   * offset, so 5 yields a timestamp five minutes before now.
   */
  private int pastPtimeMinutes = 5;
  private SusiService service;
  /**
   * Passed to the order selection together with the per-order error count that failed sends
   * increase.
   */
  private final static int MAX_RETRY = 3;

  protected STLActor _getActor()
  {
    return  STLActor.XdsDsubBroker;
  }

  // 008's XDSHandler asks every handler for its timeout; none here, as in 011's copy.
  protected int _getDefaultTransationTimeoutSec()
  {
    return TransationTimeoutSecNotSet;
  }

  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    pastPtimeMinutes = this.handler().getAttrValInt("pastPtimeMinutes", 5);
    numberOfOrdersPerRun = this.handler().getAttrValInt("numberOfOrdersPerRun", 5);
    String serviceName = this.handler().getAttrVal("XdsServiceForExecutionHandling", "XdsDsubBrokerDaemon");
    // A missing service is rejected here, so later sends can rely on a non-null service; a
    // resolved object of another type fails the cast with ClassCastException.
    service = (SusiService)(Object)this.handler().filter().resolveHierarchical(serviceName);
    if(service == null) throw new CodeSystemException("DSubNotifyDaemonHandler2: Can't find Service:"+serviceName);
  }

  public HandlerTerminationCondition _executeDaemon(DaemonTransactionInstance trans, IdentC Ident) throws Exception  {

    // A fresh context id per run groups all log entries of this pass together.
    trans.stl().contextID("uuid:" + UUID.randomUUID().toString());

    SQLSubscribeHandl sqlh = new SQLSubscribeHandl(Ident);

    /* create parameterized pTime timestamp aka time delay */
    String ptime = new Tool().createDateTimeMillistTimestampNoFormat(pastPtimeMinutes*-1);

    List<SQLSubscribeHandl.ihesubSelect> list = sqlh.selectDsubOrderIDs(MAX_RETRY, numberOfOrdersPerRun, ptime, null); // 008 takes an order filter; none here
    if(list.size() == 0){
      trans.stl().debug("*** No DSub Notification Orders found !");
    }
    // One-based position, used only in the progress label of the log part.
    int i = 0;
    for (SQLSubscribeHandl.ihesubSelect order: list)  { 
    
      i++;
      
      // Orders reported in use are skipped untouched and stay selectable in a later run.
      if( this._checkOrderInUse(trans, order)){
        /* skip order as it is in use by someone else */
        continue; 
      }
      
      trans.stl().startPart(this.getClass().getSimpleName(),"Start processing DSUB Notification (" +i + "/" + list.size() + ") with ihesubsorder.id:"+order.orderid);
      IdentC dsubIdent = null ;
      /* use own connection for the notification */ 

      try {
      
        SQLSubscribeHandl.ihesubsC sub = _fetchOrder(trans, order.orderid, Ident);
        // Each order gets its own connection, so the commit in finally covers only that order's
        // delete or failure update.
        dsubIdent = createIdent(trans, trans.stl());
        _sendOrder(trans,sub, dsubIdent  );
        
      } catch (Exception e) {
        // Only the order id is logged and the loop goes on; if fetching failed, dsubIdent is still
        // null and nothing is committed.
        trans.stl().error("Error processing dsub notification with id:"+order.orderid);
      }
      finally{
        try { 
          if( dsubIdent != null )
            dsubIdent.commitAndClose();
         }catch (Exception ex) {
           trans.stl().error(ex);
        }
        
      }
      // Closes the part opened for this order on both the success and error paths.
      trans.stl().stopActPart();
   }
    return HandlerTerminationCondition.CONTINUE;
    
  }

  private boolean _checkOrderInUse(SusiTransactionInstance trans, SQLSubscribeHandl.ihesubSelect order) throws Exception
  {
    trans.stl().debug("checking if order ["+order.orderid+"] with pTime ["+order.ptime+"] already in use.");
    // The in-use check runs on a separate connection created just for this test.
    UniqueDSUBUpdateDBHanlder test = new UniqueDSUBUpdateDBHanlder(this.createIdent(trans, trans.stl()));
    boolean inUse = test.checkIfOrderIsHandledBySomeoneElse(order, trans.stl());
    String tmp = inUse ? "in use !" :"NOT in use !";
    trans.stl().debug("DSub order with ID ["+order.orderid+"] is " + tmp);
    
    return inUse;
  }

  private SQLSubscribeHandl.ihesubsC _fetchOrder(SusiTransactionInstance trans, String dsubId, IdentC Ident) throws Exception {
    trans.stl().startPart(this.getClass().getName(), "_fetchOrder");
    try {
      new XDSSubscribe(Ident);
      SQLSubscribeHandl sqlh = new SQLSubscribeHandl(Ident);
      SQLSubscribeHandl.ihesubsC sub = sqlh.selectDsubOrder(dsubId);
      // A missing order becomes an exception that the caller's per-order catch logs.
      if (sub == null) {
          throw new Exception("Can't find Dsub Order for id:" + dsubId);
      } else {
          trans.stl().debug("Found Notification Order for node:" + sub.clNotifyUrl + " dsubOrderId:" + sub.orderid
              + " subscribeID:" + sub.subscribeID);
      }
      return sub;
    } finally {
      trans.stl().stopActPart();
    }
  }
  
  
  private void _sendOrder(SusiTransactionInstance trans, SQLSubscribeHandl.ihesubsC sub, IdentC Ident) 
      throws Exception {
    trans.stl().startPart(this.getClass().getName(), "_sendOrder");

    try {

      SQLSubscribeHandl sqlh = new SQLSubscribeHandl(Ident);

      try {
        Document notifyDoc = sub.notifE.getOwnerDocument();
        // The message id is derived from the order id, so each retry of an order reuses the same
        // id, e.g. order "ab12" gives "uuid:AB12".
        String msgID = "uuid:"+ sub.orderid.toUpperCase();
        Element assertions[] = null;
        String action = "http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/Notify";

        SoapParameter params = new SoapParameter(new SoapSecurityEndpoint(sub.clNotifyUrl, SOAPConstants.SOAP_1_2_PROTOCOL, assertions), action, null, msgID, null);
        SOAPMessage notifySoap = new SoapMessageCreator().createSoap(params, notifyDoc);

        new GWHandler().hanldeTransaction(this.service, notifySoap, trans.stl());
        // The order is deleted only after the gateway call returns without an exception.
        sqlh.deleteOrder(sub.orderid);
      } catch (Exception e) {
        trans.stl().error(e);
        // The full stack trace is captured as text through a PrintStream over a byte buffer, using
        // the platform default charset.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bout);
        e.printStackTrace(ps);
        ps.flush();
        sub.errorTxt = new String(bout.toByteArray());
        // Each failed attempt raises the stored error count by one, and it is persisted together
        // with the trace text.
        sub.errStat++;
        sqlh.updateFailedOrder(sub.orderid, sub.errorTxt, sub.errStat);
      }
    } finally {
      // The part is closed even when updateFailedOrder throws; that exception then reaches the
      // caller's catch.
      trans.stl().stopActPart();
    }

  }
  
}
