/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * callback made by code and added to a running transaction, not bound to configuration.
 */
package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

public abstract class ManualHandlerExecutionCallBack<T extends SusiTransactionInstance> extends SusiHandlerExecutionCallBack<T>
{
	private boolean mustExecute;

	/** Run even when the transaction's main phase failed. */
	public void setMustExecute(boolean mustExecute)
	{
		this.mustExecute = mustExecute;
	}

	@Override
	public boolean mustExecute()
	{
		return mustExecute;
	}
}
