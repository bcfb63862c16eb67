/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * transaction received over HTTP.
 */
package com.lanbelor.susi.http;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;

public class SusiHttpTransactionInstance extends SusiTransactionInstanceImpl
{
	@Override
	protected SusiTransactionData newData()
	{
		return new SusiHttpTransactionData();
	}

	@Override
	public SusiHttpTransactionData data()
	{
		return (SusiHttpTransactionData) super.data();
	}

	/** The loaded callback of another configured handler, to run it ad hoc. */
	@SuppressWarnings("rawtypes")
	public SusiHandlerExecutionCallBack loadHandlerClass(SusiHandler handler) throws SException
	{
		try
		{
			return handler.callBack();
		}
		catch (CodeSystemException e)
		{
			throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), location(), e);
		}
	}
}
