/*
 * Handles the web-service messages of document metadata subscription. process() routes each
 * request by its action string: a subscribe request is checked, stored through SQLSubscribeHandl
 * and answered with a SubscribeResponse document; an unsubscribe deletes the stored subscription;
 * a Notify carrying only a ProducerReference, or a Submit action, is treated as a publish, whose
 * SubmitObjectsRequest is matched by SubscribeFilter and turned into notify orders. A Notify that
 * also carries a SubscriptionReference is forwarded as it is to a resolved endpoint. Ident and
 * sysLog are set once in the constructor and shared by all calls, while per-request state goes
 * through the transaction's log and cached objects.
 */
package com.lanbelor.xds.impl.misc.dsub;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.soap.parameter.SoapTransactionParameter;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.impl.misc.dsub.subscription.DsubCreateSubscriptionEntries;
import com.lanbelor.xds.impl.misc.dsub.subscription.DsubModifySubscriptionEntries;
import com.lanbelor.xds.impl.misc.ebxml.uuid.UUIDFactory;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.excpetion.XDSException;
import com.lanbelor.xml.writer.XmlDumpUtil;

import javax.xml.soap.SOAPMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XDSSubscribe
{
   /**
    * Handed to every SubscribeFilter, SQLSubscribeHandl and subscription-entry helper created
    * here, so all of them work against the same context.
    */
   private IdentC   Ident;
   private STL      sysLog;
   
   static public final String documentMetadataPublishTopicExpression = "PublishDocumentEntry";   
   
   public XDSSubscribe(IdentC ident)   
   {
      Ident    = ident;
      // sysLog is taken from ident once and stays fixed, unlike trans.stl(), which belongs to each
      // request; the notify body dump and most subscribe debug lines go to sysLog.
      sysLog   = ident.getStl();
   }
   
   //--------------------------------------------------------
   private String _readSourceID(XdsTransactionInstance trans) throws SException
   {
      // A missing or empty submission-set list is an error, but only the first subset is ever
      // read; if that entry is null, the method returns null and filter() receives a null producer
      // reference.
      if((trans.submitRequestParser().getSubSets() == null) ||  (trans.submitRequestParser().getSubSets().size() == 0))
         throw new SException(SExceptionInfoXDS.MissingMandatoryXdsAttribute, "No sourceID in Submissionset found.");
      XdsSubSet subset = trans.submitRequestParser().getSubSets().get(0);
      if(subset == null)
         return null;
      XdsValue<String> value = (XdsValue) XdsSubSet.T_SourceID.read(subset,true);
      String sourceID = value.toString();
      trans.stl().debug("sourceID:" + sourceID);
      return sourceID;
   }
   //--------------------------------------------------------
   public Element process(XdsTransactionInstance trans, Element root, String IHErequestActionType, String servletPath, String subscribeid, WSE cfgWse, String to) throws Exception
   {
      // The action strings are compared exactly and in this order; the Submit-action fallback is
      // tried only after all three fail, and anything else throws.
      if (IHErequestActionType.equals("http://docs.oasis-open.org/wsn/bw-2/NotificationProducer/SubscribeRequest"))
      {
         trans.stl().debug("SubscribeRequest");
         Document resp = _subscribeResponse(root, servletPath, trans);
         return resp.getDocumentElement();
      }
      
      if (IHErequestActionType.equals("http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/Notify"))
      {
         // A Notify is classified by two elements: a ProducerReference alone means a publish, a
         // ProducerReference with a SubscriptionReference means a notification to forward, and a
         // SubscriptionReference without a ProducerReference falls into the error branch.
         String producerReference         = _containsProducerReference(root);
         boolean containsSubscriptionRef  = _containsSubscriptionReference(root);
         if(producerReference != null)
            trans.stl().addIndexText(producerReference);
         if(producerReference != null && containsSubscriptionRef == false)
         {
            trans.stl().debug("Publish Request:" + producerReference);
            STLAction action = new STLAction("Publish [ITI-54]");
            // Relabels the transaction log so this Notify is recorded as a publish rather than
            // under its incoming action.
            trans.stl().reInit(null, null, null, null, action, null);
            filter(trans, root, producerReference);
         }
         else if(producerReference != null && containsSubscriptionRef == true)
         {
            trans.stl().reInit(null, null, null, null, new STLAction("Notify [ITI-53]"), null);
            trans.stl().debug("Start Sending Notification.");
            _sendNotification(trans, cfgWse, to);
         }
         else
         {
            throw new Exception("Got " + IHErequestActionType + " without XMLElement <wsnt:SubscriptionReference>/<wsnt:ProducerReference> !");
         }
         // Both Notify branches return null, so the caller gets no response element.
         return null;
      }

      if (IHErequestActionType.equals("http://docs.oasis-open.org/wsn/bw-2/SubscriptionManager/UnsubscribeRequest"))
      {
         trans.stl().debug("UnsubscribeRequest");
         Document resp = _unsubscribeRequest(root, subscribeid, trans.stl());
         return resp.getDocumentElement();
      }
      if(trans.isSubmitAction())
      {
         // The submission set's sourceID takes the place of the producer reference that a
         // Notify-based publish would pass to filter().
         String sourceID = _readSourceID(trans);
         trans.stl().debug("Publish Request (with action Submit).");
         filter(trans, root, sourceID);
         return null;
      }

      throw new Exception("Unknown IHERequestActionType:" + IHErequestActionType);
   }
   //--------------------------------------------------------
   private String _containsProducerReference(Element root) throws Exception
   {
      Element el;
      el = STLSoapUtil.getSingleElem("http://docs.oasis-open.org/wsn/b-2", "ProducerReference", root, true, false);
      // Returns null only when the ProducerReference element is absent; an empty Address becomes
      // "unknown", so the caller still sees a non-null reference and treats the message as a
      // publish.
      if(el == null)
         return null;
      
      String txt = STLSoapUtil.getSingleElemTextContent("http://www.w3.org/2005/08/addressing", "Address", el, true, false);
      if(txt == null || txt.length() == 0)
         txt = "unknown";
      return txt;
   }
   
   private boolean _containsSubscriptionReference(Element root) throws Exception
   {
      Element el;
      el = STLSoapUtil.getSingleElem("http://docs.oasis-open.org/wsn/b-2", "SubscriptionReference", root, true, false);
      if(el == null)
         return false;
      else
         return true;
   }
   
    private void _sendNotification(XdsTransactionInstance trans, WSE cfgWse, String to) throws SException
    {
      try
      {
         SOAPMessage rq = trans.data().soapRqMessage(); 
         trans.stl().addContent(STLLevel.INFO, new STLContentString("Notify", to));

         // The topic is read from the body root of the original SOAP request and cached under its
         // own value, so later filters can test for the topic by key.
         String Topic = STLSoapUtil.getSingleElemTextContent("http://docs.oasis-open.org/wsn/b-2", "Topic", STLSoapUtil.getSingleBodyRootElem(rq, true), true, true);
         trans.stl().debug("_sendNotification Topic:" + Topic);
         
         trans.data().storeCachedObject(Topic, Topic);
         
         // For the minimal topic the query response is fully parsed first, then the message is
         // converted by Tool and the converted copy replaces rq for sending.
         if(Topic.equalsIgnoreCase("ihe:MinimalDocumentEntry"))
         {
            XdsQueryRspParser parser = trans.dsubQueryResponseParser();
            parser.parseAllTags();
            rq = new Tool().convertToObjectRef(rq, trans.stl());
         }
         
         this.sendMessageWithEmptyResponse(trans,rq,cfgWse);
         
      }
      catch (SException e)
      {
         // SExceptions pass through unchanged; any other failure is wrapped with the handler's
         // configuration hierarchy.
         throw e;
      }
      catch (Exception e)
      {
         SException se = new SException(SExceptionInfoSoap.UnexpectedErrorWhileHandlingSoapMessage, trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
         throw se;
       }
    }

    //--------------------------------------------------------------------
    public void sendMessageWithEmptyResponse(XdsTransactionInstance trans, SOAPMessage rq, WSE cfgWse) throws SException
    {
       try
         {
          // The target is the WS-Addressing To header of the message being sent, not the to
          // argument of process().
          String to = STLSoapUtil.getSOAPHeaderTO(rq.getSOAPHeader(), true);
          trans.stl().addIndexText(to);
          
          // check WSE
          WSE destinationUrl = cfgWse;
          // Endpoint resolution order: the explicit cfgWse, then a configured endpoint for the To
          // URL, then the default-settings endpoint wrapped with the To URL, and finally a bare
          // WSEImpl built from the To URL.
          if (destinationUrl == null)
             destinationUrl = trans.actHandlerExecuted().filter().wsEndoint4Url(to);
          if (destinationUrl == null)
          {
             trans.stl().notice("unable to resolve WSE via wsEndoint4Url :" + to + ", having NO cfg for this WSE, try to get WSE with url='https://DsubDefaultWseSettings' for default settings.");
             WSE defWse = trans.actHandlerExecuted().filter().wsEndoint4Url("https://DsubDefaultWseSettings");
             if (defWse != null)
             {
                trans.stl().notice("got DsubDefaultWseSettings. Use configured settings from this WSE with url:" + to);
                destinationUrl = new WSEWrapped(defWse, to);
             }
             else
             {
                trans.stl().notice("unable to get DsubDefaultWseSettings.");
                destinationUrl = new WSEImpl(to);
             }
          }

          // Only an explicitly passed cfgWse adds its URL to the index; resolved endpoints do not.
          if (cfgWse != null)
             trans.stl().addIndexText(cfgWse.url());
          
          // add to cache for filters
          trans.data().storeCachedObject("ForwardToWse", destinationUrl);
          // ForwardToIp and ForwardToHost both receive the same getHost() value of the resolved
          // endpoint's URL.
          trans.data().storeCachedObject("ForwardToUrl", destinationUrl.url());
          try
          {
             trans.data().storeCachedObject("ForwardToIp",   destinationUrl.URL().getHost());
             trans.data().storeCachedObject("ForwardToHost", destinationUrl.URL().getHost());
          }
          catch (MalformedURLException e)
          {
             // A URL that cannot be built from the resolved endpoint ends the send before any
             // client is created.
             throw new SException(SExceptionInfoSoap.UnableToCreateUrlFromCfgValue, e.getMessage(), trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
          }
         
          // create soap client
          Element[] assertion = trans.assertionElements4WSE(destinationUrl);
          // The same assertion elements are given to the client and to the SoapSecurityEndpoint
          // below.
          SusiSoapClient clnt = new SusiSoapClient(destinationUrl, assertion, trans.stl());
          // When the resolved endpoint's URL differs from the To header, the original To is passed
          // on as the ultimate receiver.
          if(!to.equals(destinationUrl.url()))
             clnt.setRequestProp("ultimateSoapReceiver", to);
          
          // build soap parameter
          Element bodyRoot = STLSoapUtil.getSingleBodyRootElem(rq, true);
          String action = STLSoapUtil.getSOAPHeaderAction(rq.getSOAPHeader(), true);

          SoapParameter soapParameter = new SoapParameter
                                            (
                                            new SoapSecurityEndpoint(to, "SOAP 1.2 Protocol", assertion),
                                            action,
                                            (String) null,
                                            (String) null,
                                            (SoapTransactionParameter) null
                                            );
          
          // The body root is serialized and logged as UTF-8 to sysLog before sending, so the log
          // holds the exact payload even if the send fails.
          byte[] bodyRootdata = XmlDumpUtil.elemToByteATransformer(bodyRoot, true);
          sysLog.addContent(STLLevel.INFO,new STLContentString(new String(bodyRootdata, "UTF-8")," DSUB Notify Message"));

          // send message
          clnt.processSoap(soapParameter, bodyRoot, (SExceptionInfoBase)null, true);
         }
         catch (SException e)
            {
                throw e;
            }
            catch (Exception e)
               {
                   SException se = new SException(SExceptionInfoSoap.UnexpectedErrorWhileHandlingSoapMessage, trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
                   throw se;
               }
       
    }
    
   //--------------------------------------------------------
   public boolean filter (XdsTransactionInstance trans, Element root, String producerReference) throws Exception
   {

      // The SubmitObjectsRequest is looked up inside root first; if none is found, root itself is
      // used when its node name contains that word, whatever its prefix.
      Element submitObjectsRequest = STLSoapUtil.getSingleElem("urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0", "SubmitObjectsRequest", root, true, false);
      if(submitObjectsRequest == null)
      {
         String name = root.getNodeName();
         if(name != null && name.indexOf("SubmitObjectsRequest") != -1)
            submitObjectsRequest = root;
      }
      // This is the only path that returns false: there is no request to match against
      // subscriptions.
      if(submitObjectsRequest == null)
         return false;

      // Marks the full-entry topic in the transaction cache before filtering, keyed by its own
      // value like the Notify topic.
      trans.data().storeCachedObject("ihe:FullDocumentEntry", "ihe:FullDocumentEntry");

      SubscribeFilter scbf = new SubscribeFilter(Ident);

      // Each returned entry is a subscription that matched the submitted objects; an empty or null
      // result leaves the database untouched and still returns true.
      Vector<SQLSubscribeHandl.ihesubsC> foundsV = scbf.filter(trans, submitObjectsRequest, producerReference);
      if(foundsV == null || foundsV.size() == 0)
      {
         trans.stl().debug("Return without any NotifyOrder created !");
         trans.stl().addContent(STLLevel.INFO,new STLContentString("Return without any NotifyOrder created !","NO DSUB Order"));
         return true;
      }

      SQLSubscribeHandl sqlh = new SQLSubscribeHandl(Ident);
      // All matched subscriptions are stored as notify orders in one call.
      sqlh.insertOrders(foundsV);
      return true;
   }
   
   //--------------------------------------------------------
   private String _getInitialTerminationTime(Element root) throws Exception
   {
      String timev = STLSoapUtil.getSingleElemTextContent("http://docs.oasis-open.org/wsn/b-2", "InitialTerminationTime", root, true, false);
      // Without an InitialTerminationTime, the far-future timestamp is used, so a subscription
      // always gets an end time.
      if(timev == null)
         timev = "2099-09-20T00:00:00.00000Z";
      return _calcDurationOrTimeStamp(timev);
   }
   //--------------------------------------------------------
   private String _calcDurationOrTimeStamp(String s) throws Exception
   {
      try
      {
         // The value is tried first as an xs:duration added to the current local time, e.g. "PT1H"
         // gives now plus one hour. If that parse throws, the catch parses it as a dateTime, e.g.
         // the default "2099-09-20T00:00:00.00000Z", which fails as a duration and comes back with
         // its milliseconds set to zero.
         Duration d = DatatypeFactory.newInstance().newDuration(s);
         GregorianCalendar gcal = new GregorianCalendar();
         XMLGregorianCalendar cal = DatatypeFactory.newInstance().newXMLGregorianCalendar(gcal);
         cal.add(d);
         return cal.toString(); 
      }
      catch (Exception e)
      {
         sysLog.debug("it's not a duration timestamp:" + s + "  " + e.getMessage());
         XMLGregorianCalendar cal = DatatypeFactory.newInstance().newXMLGregorianCalendar(s);
         cal.setMillisecond(0);
         return cal.toString();
      }
   }
   //--------------------------------------------------------
   private Element _getAdhocQuery(Element root) throws Exception
   {
      // Returns the first rim AdhocQuery under root; this query is both the subscription's filter
      // and the content stored with it.
      return STLSoapUtil.getSingleElem("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "AdhocQuery", root, true, true);
   }

   //--------------------------------------------------------
   private void _isValidTopicExpression(String topicExpression) throws Exception
   {
      // Full and minimal entry topics must match case exactly, folder and submission-set topics
      // match ignoring case, and any value containing "FullMetadata" is accepted; null or anything
      // else throws with the TopicExpressionDialectUnknownFault code.
      if("ihe:FullDocumentEntry".equals(topicExpression))
         return;
      if("ihe:MinimalDocumentEntry".equals(topicExpression))
         return;
      if("ihe:FolderMetadata".equalsIgnoreCase(topicExpression))
         return;
      if("ihe:SubmissionSetMetadata".equalsIgnoreCase(topicExpression))
         return;
      if(topicExpression != null && topicExpression.indexOf("FullMetadata") != -1)
         return;

      throw new XDSException("Unknown topicExpression: " + topicExpression, "TopicExpressionDialectUnknownFault");
   }
   //--------------------------------------------------------
   private void _verifyNotifyUrl(String url, STL log) throws Exception
   {
      log.debug("ConsumerReference:" + url);
      // Null is rejected, while a value not starting with HTTP in any case is accepted without
      // further checks.
      if(url == null)
         throw new Exception("Missing value for ConsumerReference.");
      if(url.trim().toUpperCase().startsWith("HTTP") == false)
         return;
      try
      {
         URL u = new URL(url);
         String hostname = u.getHost();
         log.debug("ConsumerReference.host:" + hostname);
         if("LOCALHOST".equalsIgnoreCase(hostname))
            throw new Exception("Wrong ConsumerReference 'localhost' [" + url + "]");
         if("0.0.0.0".equalsIgnoreCase(hostname))
            throw new Exception("Wrong ConsumerReference '0.0.0.0' [" + url + "]");
      }
      catch (Exception e)
      {
         throw new Exception("Malformed ConsumerReference [" + url + "]. " + e.getMessage());
      }
   }

   private void _handleInsertSubscriptionDB(String subID, Element adquery, STL stl) throws Exception
   {
      DsubCreateSubscriptionEntries db = new DsubCreateSubscriptionEntries(stl);
      // Stores the per-subscription entries derived from the AdhocQuery under subID; called only
      // for newly inserted subscriptions.
      db.createAndInsertEntries(subID, adquery, Ident);
   }
   private void _handleDeleteSubscriptionDB(String subID, STL stl) throws Exception
   {
      DsubModifySubscriptionEntries  db = new DsubModifySubscriptionEntries(stl);
      db.deleteFromDB(subID, Ident);
   }

   //--------------------------------------------------------
   private Document _subscribeResponse(Element root, String servletPath, XdsTransactionInstance trans) throws Exception
   {
      // The first WS-Addressing Address found in the request is taken as the consumer's notify URL
      // and checked before anything is stored.
      String clNotifyUrl = STLSoapUtil.getSingleElemTextContent("http://www.w3.org/2005/08/addressing", "Address", root, true, true);
      trans.stl().addIndexText(clNotifyUrl);
      _verifyNotifyUrl(clNotifyUrl, trans.stl());

      Element adquery = _getAdhocQuery(root);
      trans.queryRequestParser();

      String topicExpression = STLSoapUtil.getSingleElemTextContent("http://docs.oasis-open.org/wsn/b-2", "TopicExpression", root, true, true);
      // An unknown topic throws here, before any filter is built or subscription stored.
      _isValidTopicExpression(topicExpression);
      
      SubscribeFilter sf = new SubscribeFilter(Ident);
      Vector<XPathExpression> xPathexpV = new Vector<XPathExpression>();
      
      // createFilter fills xPathexpV with the compiled expressions and returns the patient ID that
      // is stored with the subscription.
      String patID = sf.createFilter(trans.stl(), adquery, xPathexpV, topicExpression);
      sysLog.debug("xPathexpV:" + xPathexpV.size());
      
      String terminationTime = _getInitialTerminationTime(root);
      // A fresh UUID is offered to insert(); if insert() returns a different ID, an equal
      // subscription already existed and is reused, so the extra entries are created only when the
      // IDs match.
      String subscribeID = UUIDFactory.getInstance().newUUID().toString();
      
      SQLSubscribeHandl.ihesubsC sub = new SQLSubscribeHandl(Ident).insert(servletPath, clNotifyUrl, adquery, terminationTime, subscribeID, topicExpression, patID);
      // The compiled filter expressions are attached to the returned subscription object whether
      // it is new or reused.
      sub.xPathexpV = xPathexpV;
      
      if(subscribeID.equals(sub.subscribeID))
      {
          sysLog.debug("Add new Notification !" + sub.subscribeID);
          _handleInsertSubscriptionDB(subscribeID, adquery, sysLog);
      }
      else
      {
          sysLog.debug("Found same Notification !" + sub.subscribeID);
      }
      trans.stl().addIndexIDs(sub.subscribeID);
      sysLog.debug("Notification notifChangeUrl:" + sub.notifChangeUrl + " subID:" + sub.subscribeID);

      // The response echoes the subscription's notifChangeUrl as its reference address and the
      // computed termination time.
      StringBuffer sb = new StringBuffer();
      sb.append("<wsnt:SubscribeResponse xmlns:wsnt='http://docs.oasis-open.org/wsn/b-2'>");
      sb.append("    <wsnt:SubscriptionReference>");
      sb.append("        <a:Address xmlns:a='http://www.w3.org/2005/08/addressing'>" + sub.notifChangeUrl + "</a:Address>");
      
      sysLog.debug("Add cachedObjects 'XDS_DSUB_SUBSCRIPTION_REFERENCE' with value:" + sub.notifChangeUrl);
      // The same subscription reference is cached for later steps of this transaction.
      trans.data().cachedObjects().put("XDS_DSUB_SUBSCRIPTION_REFERENCE", sub.notifChangeUrl);
      
      sb.append("    </wsnt:SubscriptionReference>");
      sb.append("    <wsnt:TerminationTime>" + terminationTime + "</wsnt:TerminationTime>");
      sb.append("</wsnt:SubscribeResponse>");

      Document resp = new Tool().createDocumentFromString(Ident, sb.toString());
      return resp;
   }
   //--------------------------------------------------------
   private Document _unsubscribeRequest(Element root, String subscribeID, STL stl) throws Exception
   {
      // The subscription ID comes from the caller rather than the message body, and a null or
      // empty ID throws before anything is deleted.
      if(subscribeID == null || subscribeID.length() == 0)
         throw new Exception("Missing SubscriptionId. Can't unsubscribe !!");

      stl.addIndexText(subscribeID);
      // The subscription record is deleted first, then the entries stored for it at subscribe
      // time.
      new SQLSubscribeHandl(Ident).delete(subscribeID);
      _handleDeleteSubscriptionDB(subscribeID, stl);
      
      StringBuffer sb = new StringBuffer();
      // The reply is an empty UnsubscribeResponse element; a failed delete throws before it is
      // built.
      sb.append("<wsnt:UnsubscribeResponse xmlns:wsnt='http://docs.oasis-open.org/wsn/b-2'/>");

      Document resp = new Tool().createDocumentFromString(Ident, sb.toString());

      return resp;
   }
}
