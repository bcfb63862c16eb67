/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * data of a transaction received over HTTP.
 */
package com.lanbelor.susi.http;

import com.lanbelor.susi.core.service.transaction.SusiTransactionData;

public class SusiHttpTransactionData extends SusiTransactionData
{
	private SusiHttpRq httpRq;

	public SusiHttpRq httpRq()
	{
		return httpRq;
	}

	public void httpRq(SusiHttpRq rq)
	{
		httpRq = rq;
	}
}
