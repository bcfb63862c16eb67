/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * running transaction: service, configured transaction, log, data, exceptions and the callbacks
 * added per phase. The service creates it, calls init, and runs it on a handler stack.
 */
package com.lanbelor.susi.core.service.transaction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiTransaction;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.HandlerStackPhase;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;

public class SusiTransactionInstanceImpl implements SusiTransactionInstance
{
	private SusiService service;
	private SusiTransaction transaction;
	private STL stl;
	private SusiTransactionData data;
	private SusiHandler actHandler;
	private HandlerStackPhase phase;
	private boolean ended;
	private final List<SException> exceptions = new ArrayList<SException>();
	private final Map<HandlerStackPhase, List<SusiHandlerExecutionCallBack<?>>> callBacks = new EnumMap<HandlerStackPhase, List<SusiHandlerExecutionCallBack<?>>>(
			HandlerStackPhase.class);

	/** Sets service, configured transaction (may be null when none matched) and log. */
	public void init(SusiService service, SusiTransaction transaction, STL stl)
	{
		this.service = service;
		this.transaction = transaction;
		this.stl = stl;
	}

	/** The data object of this kind of transaction; subclasses return their own kind. */
	protected SusiTransactionData newData()
	{
		return new SusiTransactionData();
	}

	public STL stl()
	{
		return stl;
	}

	public SusiTransactionData data()
	{
		if (data == null)
		{
			data = newData();
		}
		return data;
	}

	public SusiService service()
	{
		return service;
	}

	public SusiTransaction transaction()
	{
		return transaction;
	}

	public SusiHandler actHandlerExecuted()
	{
		return actHandler;
	}

	/** Set by the stack before each configured handler runs. */
	public void actHandlerExecuted(SusiHandler h)
	{
		actHandler = h;
	}

	public String location()
	{
		if (actHandler != null)
		{
			return actHandler.buildCfgHierarchyInfo();
		}
		if (transaction != null)
		{
			return transaction.buildCfgHierarchyInfo();
		}
		return service != null ? service.buildCfgHierarchyInfo() : "";
	}

	public boolean hasExceptions()
	{
		return !exceptions.isEmpty();
	}

	public boolean hasPartialExceptions()
	{
		for (SException e : exceptions)
		{
			STLLevel l = e.getInfo() != null ? e.getInfo().getLevel() : null;
			if (l != null && l.value() < STLLevel.ERROR.value())
			{
				return true;
			}
		}
		return false;
	}

	public void addException(SException e)
	{
		if (stl != null)
		{
			stl.error("exception in " + location(), e);
		}
		exceptions.add(e);
	}

	public List<SException> exceptions()
	{
		return exceptions;
	}

	public synchronized void addAdditionalCallBack(SusiHandlerExecutionCallBack<?> cb, HandlerStackPhase p) throws SException
	{
		if (ended || (phase != null && p.ordinal() < phase.ordinal()))
		{
			throw new SException(SExceptionInfo.UnexpectedError, "phase " + p + " is over ("
					+ (ended ? "transaction ended" : "now " + phase) + ")", location());
		}
		callBacks(p).add(cb);
	}

	/** The live list of callbacks added for a phase. */
	public synchronized List<SusiHandlerExecutionCallBack<?>> callBacks(HandlerStackPhase p)
	{
		List<SusiHandlerExecutionCallBack<?>> l = callBacks.get(p);
		if (l == null)
		{
			l = new ArrayList<SusiHandlerExecutionCallBack<?>>();
			callBacks.put(p, l);
		}
		return l;
	}

	/** The phase the stack runs now; null ends the transaction. */
	public void enterPhase(HandlerStackPhase p)
	{
		if (p == null && phase != null)
		{
			ended = true;
		}
		phase = p;
	}
}
