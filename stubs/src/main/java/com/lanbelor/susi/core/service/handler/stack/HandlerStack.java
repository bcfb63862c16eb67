/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: runs
 * a transaction. EXEC: the configured handlers in order, then EXEC callbacks; CONTINUE goes on,
 * STOP ends the phase, an exception is added to the transaction and ends it. POST_EXEC callbacks
 * (after exceptions only those that must execute), ERROR callbacks (only after exceptions),
 * FINALIZE callbacks (always). A callback's exception is added to the transaction and the phase
 * goes on with the next callback.
 */
package com.lanbelor.susi.core.service.handler.stack;

import java.util.List;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;

public class HandlerStack
{
	public static final HandlerStackPhase EXEC = HandlerStackPhase.EXEC;
	public static final HandlerStackPhase POST_EXEC = HandlerStackPhase.POST_EXEC;
	public static final HandlerStackPhase ERROR = HandlerStackPhase.ERROR;
	public static final HandlerStackPhase FINALIZE = HandlerStackPhase.FINALIZE;

	public static void run(SusiTransactionInstanceImpl trans, List<SusiHandler> handlers)
	{
		trans.enterPhase(EXEC);
		boolean go = true;
		for (SusiHandler h : handlers)
		{
			trans.actHandlerExecuted(h);
			try
			{
				go = call(h.callBack(), trans) == HandlerTerminationCondition.CONTINUE;
			}
			catch (Throwable t)
			{
				trans.addException(asSException(t, h.buildCfgHierarchyInfo()));
				go = false;
			}
			if (!go)
			{
				break;
			}
		}
		List<SusiHandlerExecutionCallBack<?>> execCbs = trans.callBacks(EXEC);
		for (int i = 0; go && i < execCbs.size(); i++)
		{
			try
			{
				go = call(execCbs.get(i), trans) == HandlerTerminationCondition.CONTINUE;
			}
			catch (Throwable t)
			{
				trans.addException(asSException(t, trans.location()));
				go = false;
			}
		}
		trans.enterPhase(POST_EXEC);
		runCallBacks(trans, POST_EXEC, !trans.hasExceptions());
		trans.enterPhase(ERROR);
		if (trans.hasExceptions())
		{
			runCallBacks(trans, ERROR, true);
		}
		trans.enterPhase(FINALIZE);
		runCallBacks(trans, FINALIZE, true);
		trans.enterPhase(null);
	}

	private static void runCallBacks(SusiTransactionInstanceImpl trans, HandlerStackPhase phase, boolean all)
	{
		List<SusiHandlerExecutionCallBack<?>> cbs = trans.callBacks(phase);
		for (int i = 0; i < cbs.size(); i++)
		{
			SusiHandlerExecutionCallBack<?> cb = cbs.get(i);
			if (!all && !cb.mustExecute())
			{
				trans.stl().debug("skip " + phase + " callback " + cb + " after exceptions");
				continue;
			}
			try
			{
				call(cb, trans);
			}
			catch (Throwable t)
			{
				trans.stl().error(phase + " callback " + cb + " failed", t);
				trans.addException(asSException(t, trans.location()));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static HandlerTerminationCondition call(SusiHandlerExecutionCallBack<?> cb, SusiTransactionInstance trans)
			throws SException
	{
		trans.stl().debug("execute " + cb);
		return ((SusiHandlerExecutionCallBack<SusiTransactionInstance>) cb).execute(trans);
	}

	private static SException asSException(Throwable t, String location)
	{
		if (t instanceof SException)
		{
			return (SException) t;
		}
		return new SException(SExceptionInfo.UnexpectedError, String.valueOf(t), location, t);
	}
}
