/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * assertions to forward for any transaction (none unless it is a SOAP security transaction).
 */
package com.lanbelor.susi.security.transaction;

import org.w3c.dom.Element;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;

public final class SusiSoapSecurityTransaction
{
	private SusiSoapSecurityTransaction()
	{
	}

	public static Element[] assertionElements4WSE(WSE wse, SusiTransactionInstanceImpl trans)
	{
		if (trans instanceof SusiSoapSecurityTransactionInstance)
		{
			return ((SusiSoapSecurityTransactionInstance) trans).assertionElements4WSE(wse);
		}
		return new Element[0];
	}
}
