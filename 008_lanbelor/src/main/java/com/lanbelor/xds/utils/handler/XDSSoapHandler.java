/*
 * Limits a handler to XDS transactions using an instanceof test. Any other transaction type makes
 * _execute throw a plain Exception, which XDSHandler.execute wraps into an SException; a matching
 * transaction is cast and passed to _executeSOAP.
 */
package com.lanbelor.xds.utils.handler;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;

/**
 * Abstract class to call SOAP specific handle event.
 */
public abstract class XDSSoapHandler extends XDSHandler {

	protected abstract HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans, IdentC ident) throws Exception;
	
	@Override
	protected HandlerTerminationCondition _execute(SusiTransactionInstance trans, IdentC ident) throws Exception {
		
		if (!(trans instanceof XdsTransactionInstance)) {
			throw new Exception("This Transaction isn't from type XdsTransactionInstance");
		}
		
		return _executeSOAP((XdsTransactionInstance) trans, ident);
		
	}
}
