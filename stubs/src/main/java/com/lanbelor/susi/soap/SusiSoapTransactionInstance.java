/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * transaction of a received SOAP message.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

public class SusiSoapTransactionInstance extends SusiHttpTransactionInstance
{
	@Override
	protected SusiTransactionData newData()
	{
		return new SusiSoapTransactionData();
	}

	@Override
	public SusiSoapTransactionData data()
	{
		return (SusiSoapTransactionData) super.data();
	}
}
