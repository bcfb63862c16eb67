/*
 * Limits a handler to daemon transactions: _execute throws a plain Exception for any other
 * transaction type, and otherwise casts the transaction and passes it to the subclass's
 * _executeDaemon. If that call throws, the database connection held by the IdentC is rolled back
 * and closed, and then the original exception is rethrown.
 */
package com.lanbelor.xds.utils.handler;

import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;

public abstract class XDSDaemonHandler extends XDSHandler {

	protected abstract HandlerTerminationCondition _executeDaemon(DaemonTransactionInstance trans, IdentC ident) throws Exception;
	
	@Override
	protected HandlerTerminationCondition _execute(SusiTransactionInstance trans, IdentC ident) throws Exception {
		
		if (!(trans instanceof DaemonTransactionInstance)) {
			throw new Exception("This Transaction isn't from type DaemonTransactionInstance");
		}
		
		try {
			return _executeDaemon((DaemonTransactionInstance) trans, ident);
		} catch (Exception e) {
			trans.stl().warn("Error -> rollback DB connection ");
			// A failure of the rollback is only logged, so the caller still receives the original
			// exception rather than this one.
			try {
				ident.getDb().rollbackAndClose(trans.stl());
			} catch (Exception ec) {
				trans.stl().error(ec);
			}
			throw (e);
		}
	}

}
