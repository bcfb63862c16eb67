/*
 * Limits a handler to HL7 v2 transactions: _execute throws a plain Exception for any other
 * transaction type, and otherwise casts the transaction and hands it, with the IdentC, to the
 * subclass's _executeHL7V2. Unlike XDSDaemonHandler, no rollback happens here when that call
 * fails.
 */
package com.lanbelor.xds.utils.handler;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;

public abstract class XDSHL7V2Handler extends XDSHandler {

	protected abstract HandlerTerminationCondition _executeHL7V2(V2TransactionInstance trans, IdentC ident) throws Exception;
	
	@Override
	protected HandlerTerminationCondition _execute(SusiTransactionInstance trans, IdentC ident) throws Exception {
		
		if (!(trans instanceof V2TransactionInstance)) {
			throw new Exception("This Transaction isn't from type V2TransactionInstance");
		}
		
		return _executeHL7V2((V2TransactionInstance) trans, ident);

	}
}
