/*
 * Builds an AddOrder SOAP request for a document and patient, and sends it to the web-service
 * endpoint held in the WSE configuration. The public createCDMOrder forms choose the order type
 * and hand off to _addOrder, which sets the attributes through setAttrib and passes the XML to
 * sendSOAP. In test mode, sendSOAP records the request in the transaction log and returns null
 * instead of sending.
 */
package com.lanbelor.xds.impl.misc.rtm;

import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.cdm.define.soap.AddOrderRequest;
import com.lanbelor.cdm.define.soap.DeleteItemQueryResponse;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.generalpurpose.utils.time.TimeTool;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.susi.soap.SoapRsp;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.contents.STLXmlDocContent;
import com.lanbelor.xml.creation.XmlCreator;

import javax.xml.soap.SOAPMessage;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CDMaddDeleteOrder
  {
    
    /**
     * Endpoint configuration, used both to create the client and to build the security assertions
     * attached to each call.
     */
    private WSE     cfgWse = null;
    private boolean isTest = false;     // when true the request is only logged, not sent
    
    public CDMaddDeleteOrder(WSE cfgWse, boolean isTest)
    {
      this.cfgWse = cfgWse;
      this.isTest = isTest;
    }

    public SOAPMessage createCDMOrder (SusiTransactionInstanceImpl trans, String patID, String docid, Date deleteDate)  throws Exception
    {          
      return _addOrder(OrderType.RTMDelete, trans,patID, docid, deleteDate);
    }

    /** The same with the order type given (CDCcreateOrderHandler's configured orderType). */
    public SOAPMessage createCDMOrder (OrderType type, SusiTransactionInstanceImpl trans, String patID, String docid, Date deleteDate)  throws Exception
    {
      return _addOrder(type, trans, patID, docid, deleteDate);
    }
    
    /**
     * The order has the given type (RTMDelete in the 4-argument form). A null or blank patID or docid leaves the matching
     * attribute out of the order.
     */
    private SOAPMessage _addOrder (OrderType type, SusiTransactionInstanceImpl trans, String patID, String docid, Date deleteDate)  throws Exception
    {
      trans.stl().debug("Start creating new "+type+" Order for Document:"+docid+" used timestamp:"+deleteDate);
      
      String soapAction  = ""+AddOrderRequest.SOAPAction; 
      // The root element and the AddOrder child share the namespace constant taken from
      // DeleteItemQueryResponse; the child is created with that namespace so it is qualified like
      // its parent.
      Document request   = XmlCreator.createDocumentWithNS(AddOrderRequest.NodeName.toString(),DeleteItemQueryResponse.Namespace.toString());
      Element  elOrder   = XmlCreator.appendElementNS(request.getDocumentElement(), DeleteItemQueryResponse.Namespace.toString(),""+AddOrderRequest.AddOrder.NodeName);
           // patID and docid are dropped when null or blank (see setAttrib), so a request can go
           // out with only the type and timestamp attributes.
           setAttrib(elOrder, AddOrderRequest.AddOrder.Attribute.bpkgh    , patID);
           setAttrib(elOrder, AddOrderRequest.AddOrder.Attribute.type     , ""+type.value());
           setAttrib(elOrder, AddOrderRequest.AddOrder.Attribute.timestamp, TimeTool.date2StrgUTC(deleteDate));
           setAttrib(elOrder, AddOrderRequest.AddOrder.Attribute.docid    , docid);

      // The transaction's log must be an STLSoap or the cast throws; that same log receives the
      // request or response content.
      return sendSOAP(request, soapAction, (STLSoap)trans.stl(), trans);    
    }
    
    /**
     * The attribute name is the enum constant's toString. The value is checked after trimming but
     * written as given, so leading or trailing spaces are kept.
     */
    protected void setAttrib(Element el, Enum<?> attribute, String value)
    {
      if((value != null) && (value.trim().length() > 0))el.setAttribute(""+attribute.toString(), value);    
    }
    
    protected SOAPMessage sendSOAP (Document request, String soapAction, STLSoap stl, SusiTransactionInstanceImpl trans)  throws Exception
    {

      new SoapParameter( new SoapEndpoint(cfgWse,"SOAP 1.2 Protocol"), soapAction);
                           
      // With isTest set, the request document is attached to the log as request content and null
      // is returned, so callers must accept a null message.
      if(isTest)
      {
          stl.addRequestContent(new STLXmlDocContent(request,"CDM delete request"));                                    
          return null;
      }
      
      // Security assertion elements are built from the WSE configuration and this transaction on
      // every call, then handed with the log to a fresh client.
      SusiSoapClient    clnt = new SusiSoapClient(cfgWse, SusiSoapSecurityTransaction.assertionElements4WSE(cfgWse,trans), stl);        
      SoapRsp               soapRsp   = clnt.processSoap(request.getDocumentElement(), soapAction);
      
      // The response message is logged before it is returned to the caller.
      stl.addSoapResponse(soapRsp.soap(), "CDM delete SoapResponse");            

      // Todo Response validation !
      
    
      return soapRsp.soap();
    }
      
    
  }
