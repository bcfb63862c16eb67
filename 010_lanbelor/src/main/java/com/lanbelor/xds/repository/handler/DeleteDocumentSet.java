/*
 * Handles an XDS repository delete request. It passes the SOAP request body and this repository's
 * own unique ID to RepositoryDeleteDocument, then sets a registry success response on the
 * transaction.
 */
package com.lanbelor.xds.repository.handler;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.repository.handler.impl.RepositoryDeleteDocument;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import org.w3c.dom.Element;

public class DeleteDocumentSet extends XDSSoapHandler {

	@Override
	protected STLActor _getActor() {
		return STLActor.XdsRepository;
	}

	@Override
	protected int _getDefaultTransationTimeoutSec() {
		return TransationTimeoutSecNotSet;
	}
	
    /**
     * A single static instance is shared by every DeleteDocumentSet handler.
     */
    private static RepositoryDeleteDocument retr = new RepositoryDeleteDocument();
	
	@Override
	protected HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans,
			IdentC ident) throws Exception {
        String myLocalrepositoryUniqueID = ident.getXDSRepositoryUniqueID();
		
        Element requestBody = trans.data().soapRqBodyRootElem();
        
        // The success response is built only after delete returns. Any exception from delete
        // propagates out of _executeSOAP, and no response is set here.
        retr.delete(requestBody, ident, myLocalrepositoryUniqueID);
        
        Element rspElem = new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans);
        trans.data().createSetSoapRsp(rspElem, trans.stl());
        
        return HandlerTerminationCondition.CONTINUE;
        
	}

}
