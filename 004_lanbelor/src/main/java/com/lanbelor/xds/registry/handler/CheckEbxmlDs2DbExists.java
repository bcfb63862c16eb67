/*
 * Handler that, before a registry request proceeds, collects the ids found in the ebXML SOAP body
 * and checks them against the registry database. It returns CONTINUE whenever the check returns
 * normally, so a request can be stopped here only by an exception from the check.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.impl.misc.ebxml.UIDTool;
import com.lanbelor.xds.impl.misc.ebxml.rdb.CheckDoubleIds;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import java.sql.Connection;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Check if there exists something in the database for the ebxml registerRequest ids
 * 
 * Configuration:
 * <pre>
{ 0 10000 "CheckEbxmlDs2DbExistsKey" CheckEbxmlDs2DbExists <code>
    <constructor>
    </constructor>
    <postconstruct>
        CS/actions =  { <CTZ> } ;
    </postconstruct>
</code> }
 * </pre>
 */
public class CheckEbxmlDs2DbExists extends XDSSoapHandler
{
  protected STLActor _getActor()
  {
    return STLActor.XdsRegistry;
  } // _getActor

  protected int _getDefaultTransationTimeoutSec()
  {
    return TransationTimeoutSecNotSet;
  } // _getDefaultTransationTimeoutSec
  
  protected HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans,
                                                     IdentC                 ident) throws Exception
  {
    Element requestBody=trans.data().soapRqBodyRootElem();
    List<String> elementIds = new UIDTool().getIds(requestBody,trans.stl());
    Connection dbconnection = ident.getRegistrySelectDBConnection();
    // The incoming isolation level is saved so the finally block can put the connection back to
    // it, even when the id check throws.
    int level = dbconnection.getTransactionIsolation();
    try
    {
      // Read-uncommitted lets the lookup also see rows written by transactions that have not
      // committed yet, so ids being registered at the same moment are found too.
      dbconnection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);;
      new CheckDoubleIds().checkEbxmlIds(dbconnection,elementIds,ident.getStl());
    } finally
    {
      dbconnection.setTransactionIsolation(level);
    } // finally
    
    return HandlerTerminationCondition.CONTINUE;
  } // _executeSOAP
} // CheckEbxmlDs2DbExists
