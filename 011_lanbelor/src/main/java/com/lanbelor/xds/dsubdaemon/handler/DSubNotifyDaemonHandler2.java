/*
 * Polls the subscription store for pending notification orders and delivers each one as a SOAP
 * Notify to the subscriber's endpoint. classLoaded reads the batch size, age window, order filter
 * and forwarding service from handler attributes, and it must run before _executeDaemon. Each run
 * passes MAX_RETRY, the batch size, a cut-off time and the filter to the order selection. Each
 * selected order is skipped if another worker holds it; otherwise it is fetched and sent through
 * the configured service. On success the order is deleted; on failure it is updated with the stack
 * trace and a raised error count.
 */
package com.lanbelor.xds.dsubdaemon.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.impl.misc.dsub.SQLSubscribeHandl;
import com.lanbelor.xds.impl.misc.dsub.Tool;
import com.lanbelor.xds.impl.misc.dsub.XDSSubscribe;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.GWHandler;
import com.lanbelor.xds.utils.handler.UniqueDSUBUpdateDBHanlder;
import com.lanbelor.xds.utils.handler.XDSDaemonHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.UUID;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DSubNotifyDaemonHandler2 extends XDSDaemonHandler
{
	/**
	 * Limit passed to the order selection for one run; set from the numberOfOrdersPerRun
	 * attribute, with 5 as the default.
	 */
	private int numberOfOrdersPerRun = 5;
	/**
	 * Age window in minutes; it is negated before it reaches the timestamp helper, so the default
	 * of 5 is passed as -5.
	 */
	private int pastPtimeMinutes = 5;
	/**
	 * The service every notification is forwarded through, resolved once in classLoaded.
	 */
	private SusiService service;
	/**
	 * Passed unchanged to the order selection; it is the empty string when the attribute is
	 * absent.
	 */
	private String orderFilter = null;
	
	/**
	 * Passed as the first argument of every order selection.
	 */
	private static final int MAX_RETRY = 3;
	
	@Override
	protected STLActor _getActor() 
	{
		return STLActor.XdsDsubBroker;
	}

	@Override
	public void classLoaded() throws CodeSystemException 
	{
		super.classLoaded();
		pastPtimeMinutes = handler().getAttrValInt("pastPtimeMinutes", 5);
		numberOfOrdersPerRun = handler().getAttrValInt("numberOfOrdersPerRun", 5);
		
		String serviceName = handler().getAttrVal("XdsServiceForExecutionHandling", "XdsDsubBrokerDaemon");
		// Resolved hierarchically by name. A missing service makes class loading fail, instead of
		// failing every later send.
		service = (SusiService) handler().filter().resolveHierarchical(serviceName);
		if(service == null)
		{
			throw new CodeSystemException("DSubNotifyDaemonHandler2: Can't find Service:"+serviceName);
		}
		
		orderFilter = handler().getAttrVal("orderFilter", "");
	}
	
	@Override
	protected int _getDefaultTransationTimeoutSec()
	{
	 return TransationTimeoutSecNotSet;	
	}

	@Override	
	public HandlerTerminationCondition _executeDaemon(DaemonTransactionInstance trans,IdentC Ident) throws Exception 
	{
		trans.stl().debug("_executeDaemon: ");
		// Tags this run's log with a fresh random id.
		trans.stl().contextID("uuid:"+ UUID.randomUUID().toString());
		
		SQLSubscribeHandl sqlh = new SQLSubscribeHandl(Ident);
		
		String ptime = new Tool().createDateTimeMillistTimestampNoFormat(pastPtimeMinutes * -1);
		
		List<SQLSubscribeHandl.ihesubSelect> list = sqlh.selectDsubOrderIDs(MAX_RETRY, numberOfOrdersPerRun, ptime, orderFilter);
		// An empty list is only logged; the loop is skipped and the summary reports 0 orders.
		if(list.size() == 0)
		{
			trans.stl().debug("*** No DSub Notification Orders found !");
		}
		// i counts every listed order, skipped ones included. The progress text therefore counts
		// against the list, and the summary count equals list.size().
		int i=0;
		StringBuffer sb = new StringBuffer();
		for(SQLSubscribeHandl.ihesubSelect order : list)
		{
			i++;
			// An order held elsewhere is skipped before any log part is started, so no stopActPart
			// is needed for it.
			if(_checkOrderInUse(trans, order))
			{
				continue;
			}
			trans.stl().startPart(getClass().getSimpleName(),"Start processing DSUB Notification (" + i + "/" + list.size() + ") with ihesubsorder.id:"+order.orderid);
			IdentC dsubIdent = null;
			// _sendOrder catches its own send failures. Exceptions that reach this catch come from
			// fetching, from creating the ident, or from the failure bookkeeping; they are logged,
			// and the loop moves on to the next order.
			try
			{
				SQLSubscribeHandl.ihesubsC sub = _fetchOrder(trans,order.orderid,Ident);
				dsubIdent = createIdent(trans,trans.stl());
				
				sb.append(sub.detailInfo() + "\n");
				
				_sendOrder(trans,sub,dsubIdent);
			}
			catch(Exception e)
			{
				trans.stl().error("Error processing dsub notification with id:"+order.orderid);
			}
			finally
			{
				// The per-order ident is committed and closed even when processing failed, so the
				// delete or failure update written through it is committed as well.
				try
				{
					if(dsubIdent!=null)
					{
						dsubIdent.commitAndClose();
					}
				}
				catch(Exception ex)
				{
					trans.stl().error(ex);
				}
			}
			
			trans.stl().stopActPart();
		}
		
		// sb holds only the orders that were fetched, while the title counts every listed order.
		trans.stl().addContent(STLLevel.INFO, new STLContentString(sb.toString(), i + " DSUB Notification Order(s)"));
		
		return HandlerTerminationCondition.CONTINUE;
	}
	
	
	/**
	 * Asks UniqueDSUBUpdateDBHanlder, through a newly created ident, whether another handler
	 * already owns this order; true makes the caller skip it.
	 */
	private boolean _checkOrderInUse(SusiTransactionInstance trans,SQLSubscribeHandl.ihesubSelect order) throws Exception
	{
		trans.stl().debug("checking if order [" + order.orderid + "] with pTime [" + order.ptime + "] already in use."  );
		UniqueDSUBUpdateDBHanlder test = new UniqueDSUBUpdateDBHanlder(createIdent(trans, trans.stl()));
		boolean inUse = test.checkIfOrderIsHandledBySomeoneElse(order, trans.stl());
		String tmp = inUse ? "in use !" : "NOT in use !";
		
		trans.stl().debug("DSub order with ID [" + order.orderid + "] is " + tmp);
		
		
		return inUse;
	}
	
	//---------------------------------------------------------------------------------------------
	private SQLSubscribeHandl.ihesubsC _fetchOrder(SusiTransactionInstance trans,String dsubId,IdentC Ident) throws Exception
	{
		// Loads the full order by id and throws when none exists, so the caller logs the order and
		// skips it. The log part is closed in finally on both paths.
		trans.stl().startPart(getClass().getName(), "_fetchOrder");
		try
		{
			new XDSSubscribe(Ident);
			
			SQLSubscribeHandl sqlh = new SQLSubscribeHandl(Ident);
			SQLSubscribeHandl.ihesubsC sub = sqlh.selectDsubOrder(dsubId);
			if(sub == null)
			{
				throw new Exception("Can't find Dsub Order for id:"+dsubId);
			}
			trans.stl().debug("Found Notification Order for node:"+sub.clNotifyUrl+ " dsubOrderId:"+sub.orderid + " subscribeID:"+sub.subscribeID);
			
			return sub;
		}
		finally
		{
			trans.stl().stopActPart();
		}
	}
	
	//---------------------------------------------------------------------------------------------
	private void _sendOrder(SusiTransactionInstance trans, SQLSubscribeHandl.ihesubsC sub,IdentC Ident)  throws Exception
	{
		
		// Sends the whole document that owns the stored notify element through the configured
		// service. Success deletes the order; any failure stores the stack trace and raises the
		// error count.
		trans.stl().startPart(getClass().getName(), "_sendOrder");
		try
		{
			SQLSubscribeHandl sqlh = new SQLSubscribeHandl(Ident);
			
			try
			{
				Document notifyDoc = sub.notifE.getOwnerDocument();
				// The message id comes from the order id, so every retry of one order reuses the
				// same id; for example, order id abc-1 gives uuid:ABC-1.
				String msgID = "uuid:" + sub.orderid.toUpperCase();
				Element assertions[] = null;
				
				String action = "http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/Notify";
				
				SoapParameter params = new SoapParameter(new SoapSecurityEndpoint(sub.clNotifyUrl, "SOAP 1.2 Protocol", assertions), action, null, msgID, null);
				SOAPMessage notifySoap = new SoapMessageCreator().createSoap(params, notifyDoc);
				SOAPMessage rsp = new GWHandler().hanldeTransaction(service, notifySoap, trans.stl());
				
				
				// A null response, or a response with no single body root element, counts as
				// success, and the order is deleted.
				if(rsp != null)
				{
					Element body = STLSoapUtil.getSingleBodyRootElem(rsp.getSOAPBody(), false);
					if(body != null)
					{
						XdsStatusParser statusp = new XdsStatusParser(body,trans.stl(),true);
						if(!statusp.success())
						{
							trans.stl().info("The message was not successfully processed, do nothing!");
							// Throwing here sends a failure reported in the response to the same
							// catch as transport errors.
							throw statusp.failedException();
						}
					}
				}

				// Reached only when nothing above threw.
				sqlh.deleteOrder(sub.orderid);
			}
			catch(Exception e)
			{
				trans.stl().error(e);
				// The full stack trace, decoded with the platform default charset, becomes the
				// stored error text.
				ByteArrayOutputStream bout=new ByteArrayOutputStream();  
				PrintStream ps=new PrintStream(bout);  
				e.printStackTrace(ps);  
				ps.flush();
				sub.errorTxt = new String (bout.toByteArray());
				// Each failed attempt raises errStat by one (for example 2 becomes 3), and the new
				// count is written back with the text.
				sub.errStat++;
				sqlh.updateFailedOrder(sub.orderid, sub.errorTxt, sub.errStat);
			}
		}
		finally
		{
			trans.stl().stopActPart();
		}
	}
}
