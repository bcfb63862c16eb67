/*
 * Processes an ebXML register request for a document set that arrives over SOAP.
 * EbxmlRequest.onMessage handles the body and records in an IDMapHandl any identifiers it
 * substituted. When that map is not empty, UIDTool rewrites the substituted IDs in the request
 * body, and the handler then answers with a registry success element.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.impl.misc.ebxml.UIDTool;
import com.lanbelor.xds.impl.misc.ebxml.request.EbxmlRequest;
import com.lanbelor.xds.impl.misc.sq.ebxml.IDMapHandl;
import com.lanbelor.xds.impl.misc.sq.ebxml.SqlRows;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import org.w3c.dom.Element;

public class RegisterDocumentSet extends XDSSoapHandler {

  @Override
  protected STLActor _getActor() {
    return STLActor.XdsRegistry;
  }

  @Override
  protected int _getDefaultTransationTimeoutSec() {
    // Unlike the patient handlers, which leave the timeout unset, this handler uses the default
    // transaction timeout.
    return DefaultTransationTimeoutSec;
  }

  @Override
  protected HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans, IdentC ident) throws Exception {
    Element requestBody = trans.data().soapRqBodyRootElem();
    EbxmlRequest req = new EbxmlRequest();

    IDMapHandl idmapHandl = new IDMapHandl();
    // A fresh IDMapHandl and SqlRows are created for each request, so ID mappings are never shared
    // between messages.
    req.onMessage(requestBody, idmapHandl, ident, null, false, trans.data().soapActionRqStr(), null, new SqlRows());
    // only when ids were substituted while processing the request
    if (idmapHandl.idMap.size() > 0) {
      new UIDTool().replaceIDs(requestBody, idmapHandl.idMap, trans.stl());
    }

    // A success response is only reached when onMessage returns without throwing; exceptions
    // propagate to the caller instead.
    Element rspElem = new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans);
    trans.data().createSetSoapRsp(rspElem, trans.stl());

    return HandlerTerminationCondition.CONTINUE;
  }
}
