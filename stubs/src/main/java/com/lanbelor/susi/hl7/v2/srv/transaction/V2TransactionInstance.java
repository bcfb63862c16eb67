/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * transaction of one received HL7 v2 message.
 */
package com.lanbelor.susi.hl7.v2.srv.transaction;

import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;

public class V2TransactionInstance extends SusiTransactionInstanceImpl
{
	private final V2TransactionData v2data;

	public V2TransactionInstance(V2TransactionData data)
	{
		v2data = data;
	}

	@Override
	protected SusiTransactionData newData()
	{
		return v2data;
	}

	@Override
	public V2TransactionData data()
	{
		return (V2TransactionData) super.data();
	}
}
