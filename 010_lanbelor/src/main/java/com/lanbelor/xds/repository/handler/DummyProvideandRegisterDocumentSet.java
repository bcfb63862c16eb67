package com.lanbelor.xds.repository.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;

/**
 * Runs the normal store path with the fixed SaveDocumentSet action, which the parent compares
 * against to skip the rollback call-back.
 */
public class DummyProvideandRegisterDocumentSet extends ProvideandRegisterDocumentSet {

	@Override
	protected HandlerTerminationCondition
		_executeSOAP(
			XdsTransactionInstance trans, 
			IdentC ident
			) throws SException {
		
		// + store document without registering a rollback call-back
		String requestAction = "urn:spirit:2012:SaveDocumentSet-b";
		// - store document without registering a rollback call-back
		
		return _handlexecuteSOAP(requestAction, trans, ident);
	}
	
}
