/*
 * Ends the database work of a transaction. Once registered at a late handler stage, it commits the
 * shared connection when the transaction recorded no exceptions and rolls it back otherwise,
 * closing it in both cases. The time spent is then logged as SQL content, joined to any prepared
 * statement trace the transaction cached, and the handler always lets the stack continue.
 */
package com.lanbelor.xds.utils.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SimpleExecuteHandlerStack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.obj.STLContentSQL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.utils.persitance.xdsDBConnection;

public class CloseDatabaseHandler extends ManualHandlerExecutionCallBack<SusiTransactionInstance>{

	private xdsDBConnection connection = null;

	public CloseDatabaseHandler( xdsDBConnection connection ) throws SException{
		this.connection = connection;
		this.setMustExecute(true);
	}

	@Override
	public HandlerTerminationCondition execute(
			SusiTransactionInstance trans )
			throws SException {

		StringBuffer timeing = new StringBuffer() ;
		// Failures in commit or rollback are logged and swallowed, so the timing buffer stays
		// empty and the method still returns CONTINUE. Example: start 1000 and stop 1012 append "
		// Time used for Commit and Close: 12.0 ms.", since the difference is a double.
		if (trans.hasExceptions() ) {
			trans.stl().warn("having exceptions - rollback DB connection for transaction '" + trans.transaction().buildCfgHierarchyInfo() + "'");
			try {
				double startT = (double)System.currentTimeMillis();
				this.connection.rollbackAndClose(trans.stl());
				double stopT = (double)System.currentTimeMillis();
				timeing.append(" Time used for Rollback and Close: " + (stopT - startT) + " ms.");
			} catch (Exception e) {
				trans.stl().error(e);
			}
		}
		else {
			if ( trans.stl().shouldLog().debug() ) {
				trans.stl().debug("having NO exceptions - commit DB connection for transaction '" + trans.transaction().buildCfgHierarchyInfo() + "'");
			}
			try {
				double startT = (double)System.currentTimeMillis();
				this.connection.commitAndClose(trans.stl());
				double stopT = (double)System.currentTimeMillis();
				timeing.append(" Time used for Commit and Close: " + (stopT - startT) + " ms.");

			} catch (Exception e) {
				trans.stl().error(e);
			}
		}

		try {
			// The cached buffer is appended to in place, so the timing line ends up inside that
			// shared StringBuffer. A cached value of another type fails the cast and is only
			// logged as a warning.
			Object tmp = trans.data().getCachedObject("XdsPreparedStatmentInfo");
			if ( tmp != null ) {
				StringBuffer preparedStatmentInfo = (StringBuffer)tmp;
				preparedStatmentInfo.append("\n" + timeing);
				trans.stl().addContent(STLLevel.INFO, new STLContentSQL(preparedStatmentInfo.toString(), "PreparedStatments"));
			} else {
				trans.stl().addContent(STLLevel.INFO, new STLContentSQL(timeing.toString(), "PreparedStatments"));
			}
		} catch (Exception e) {
			trans.stl().warn(e);
		}

		return HandlerTerminationCondition.CONTINUE;
	}

	public void addCloseDatabaseCallback( SusiTransactionInstance trans ) throws SException {
		if ( trans.stl().shouldLog().debug() ) {
			trans.stl().debug("add Callback for '" + trans.transaction().buildCfgHierarchyInfo() + "' - addAdditionalCallBack for CloseDatabase ");
		}
		// Daemon transactions run a simple execute stack, so the callback goes to its POST_EXEC
		// stage. Any other transaction gets the SOAP receiving stack's FINALIZE stage.
		if (trans instanceof DaemonTransactionInstance) {
			trans.addAdditionalCallBack(this, SimpleExecuteHandlerStack.POST_EXEC);
		} else {
			trans.addAdditionalCallBack(this, SoapReceivingHandlerStack.FINALIZE);
		}
	}
}
