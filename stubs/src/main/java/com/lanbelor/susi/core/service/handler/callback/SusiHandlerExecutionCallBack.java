/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * code a handler runs for a transaction. Configured callbacks are bound to their handler node.
 */
package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

public abstract class SusiHandlerExecutionCallBack<T extends SusiTransactionInstance>
{
	private SusiHandler handler;

	public abstract HandlerTerminationCondition execute(T trans) throws SException;

	/** Called once, after the callback is made and bound to its handler. */
	public void classLoaded() throws CodeSystemException
	{
	}

	/** Binds a configured callback to its handler node (once). */
	public final void bindHandler(SusiHandler h)
	{
		if (handler != null && handler != h)
		{
			throw new IllegalStateException(getName() + " is already bound to " + handler.buildCfgHierarchyInfo());
		}
		handler = h;
	}

	/** The handler node, or null for a callback not bound to configuration. */
	public SusiHandler handler()
	{
		return handler;
	}

	public String getName()
	{
		return handler != null ? handler.getKey() : getClass().getSimpleName();
	}

	/** Whether the callback runs in a POST_EXEC phase after the main phase failed. */
	public boolean mustExecute()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return getClass().getName() + "[" + getName() + "]";
	}
}
