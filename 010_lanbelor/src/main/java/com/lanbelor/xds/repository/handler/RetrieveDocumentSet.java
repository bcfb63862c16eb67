/*
 * Handles a retrieve request on the repository. RepositoryRetrieveDocument reads the request body
 * using this repository's unique ID and returns a response document. That document and the
 * attachment list then become the transaction's SOAP response.
 */
package com.lanbelor.xds.repository.handler;

import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.repository.handler.impl.RepositoryRetrieveDocument;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RetrieveDocumentSet extends XDSSoapHandler {

	@Override
	protected STLActor _getActor() {
		return STLActor.XdsRepository;
	}

	@Override
	protected int _getDefaultTransationTimeoutSec() {
		return TransationTimeoutSecNotSet;
	}
	
    private static RepositoryRetrieveDocument retr = new RepositoryRetrieveDocument();
	
	@Override
	protected HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans,
			IdentC ident) throws Exception {

		// The list is passed to retrieve and then to createSetSoapRsp, so whatever retrieve puts
		// there goes out with the response.
		List<SoapAttachment> attach = new ArrayList<SoapAttachment>();

        String myLocalrepositoryUniqueID = ident.getXDSRepositoryUniqueID();
		
        Element requestBody = trans.data().soapRqBodyRootElem();
        
        // useXOP defaults to true when the configuration does not set it.
        boolean useXOP = ident.getAttrValBool(ConfigKeys.useXOP, true);
        
        Document doc = retr.retrieve(requestBody, useXOP, ident, myLocalrepositoryUniqueID, attach);
        trans.data().createSetSoapRsp(doc.getDocumentElement(), trans.stl(), attach);
        
        return HandlerTerminationCondition.CONTINUE;
        
	}

}
