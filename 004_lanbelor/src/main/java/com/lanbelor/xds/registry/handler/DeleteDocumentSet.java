/*
 * Handles delete-document-set SOAP requests: the ebXML body is processed by EbxmlRequest with a
 * fresh id map and row collection, and then a registry success response is set and the handler
 * chain continues. At class load it reads the deleteDocumentFromRepo setting and, when that is
 * true, checks that the configured repository-remove audit handler resolves to a SusiHandler.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.impl.misc.ebxml.request.EbxmlRequest;
import com.lanbelor.xds.impl.misc.sq.ebxml.IDMapHandl;
import com.lanbelor.xds.impl.misc.sq.ebxml.SqlRows;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import org.w3c.dom.Element;

/**
 *
Configuration:
{ 0 20000 "DeleteDocumentSetHandler" DeleteDocumentSet <code>
    <postconstruct>
        _type="http://lanbelor.com/types/codesystems#eventType";
        RepositoryRemoveDocumentRqAuditEventHandlerKey=CS/eventTypes/RepositoryRemoveDocument {
            <AE>, _type;
        };
       
        deleteDocumentFromRepo="true";
       
        CS/actions= { <CTZ> } ;
    </postconstruct>
</code> }
 */
public class DeleteDocumentSet extends XDSSoapHandler
{
  
  protected STLActor _getActor()
  {
    return STLActor.XdsRegistry;
  } // _getActor
  
  protected int _getDefaultTransationTimeoutSec()
  {
    return TransationTimeoutSecNotSet;
  } // _getDefaultTransationTimeoutSec
  
  private boolean _forwardToRepo() throws CodeSystemException
  {
    // The IdentC is built from just the handler and a console logger in order to read one
    // attribute; an absent value falls back to "false", and parseBoolean turns anything but a
    // case-insensitive "true" into false.
    String tmp = new IdentC(null,handler(),null,new STLSysOut()).getAttrVal(ConfigKeys.deleteDocumentFromRepo,"false");
    return Boolean.parseBoolean(tmp);
  } // _forwardToRepo

  private SusiHandler _readAuditHandler4(String auditCSKey) throws CodeSystemException
  {
    // The attribute holds a code-system name, which is resolved hierarchically through the
    // handler's filter, for example CS/eventTypes/RepositoryRemoveDocument in the documented
    // configuration.
    String auditCSName = handler().getAttrValNotNull(auditCSKey);
    CodeObject obj = handler().filter().resolveHierarchical(auditCSName);
    if (obj==null)
    {
      throw new CodeSystemException("Can't find handler with key:"+auditCSName);
    }
    // A resolved object of another CodeObject type is rejected, and its class name is put in the
    // message.
    if ( !(obj instanceof SusiHandler) )
    {
      throw new CodeSystemException("Handler with key:"+auditCSName+" isn't instance of SusiHandler ["+obj.getClass().getName()+"]");
    }
    return (SusiHandler)obj;
  } // _readAuditHandler4

  @Override public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    // The returned handler is not kept; the call fails class loading with CodeSystemException when
    // the audit handler is missing or of the wrong type, and it is skipped entirely when
    // forwarding is off.
    if ( _forwardToRepo() )
    {
      _readAuditHandler4("RepositoryRemoveDocumentRqAuditEventHandlerKey");
    }
  } // classLoaded

  
  protected HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans,
                                                     IdentC                 ident) throws Exception
  {
    Element requestBody = trans.data().soapRqBodyRootElem();
    
    EbxmlRequest req = new EbxmlRequest();
    IDMapHandl idmapHandl = new IDMapHandl();
    // All request processing happens inside onMessage; if it throws, the exception leaves this
    // method and no success response is built.
    req.onMessage(requestBody,idmapHandl,ident,null,false,trans.data().soapActionRqStr(),null,new SqlRows());
    
    // The success element is created and stored as the SOAP response only after onMessage returns
    // normally.
    Element rspElem = new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans);
    trans.data().createSetSoapRsp(rspElem, trans.stl());
    
    return HandlerTerminationCondition.CONTINUE;
  } // _executeSOAP
  
} // DeleteDocumentSet
