/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: one
 * running transaction as its handlers see it.
 */
package com.lanbelor.susi.core.service.transaction;

import java.util.List;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiTransaction;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.HandlerStackPhase;
import com.lanbelor.translog.log.msg.STL;

public interface SusiTransactionInstance
{
	/** The transaction's log. */
	STL stl();

	SusiTransactionData data();

	SusiService service();

	/** The configured transaction (action) being run. */
	SusiTransaction transaction();

	/** The configured handler running now (or the last one run). */
	SusiHandler actHandlerExecuted();

	/** Where in the configuration the transaction is now, for exception locations. */
	String location();

	boolean hasExceptions();

	/** Whether exceptions below level ERROR (warnings) were added. */
	boolean hasPartialExceptions();

	void addException(SException e);

	/** The live list of exceptions added so far. */
	List<SException> exceptions();

	/** Runs a callback in a later phase of this transaction; a phase already over is refused. */
	void addAdditionalCallBack(SusiHandlerExecutionCallBack<?> cb, HandlerStackPhase phase) throws SException;
}
