/*
 * Stand-in for the maker's exception framework (com.lanbelor.exception), which no registry serves:
 * the errors of the time-stamp authority client.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

public class SExceptionInfoTSA extends SExceptionInfo
{
	public static final SExceptionInfoTSA TSA_TIMESTAMPCREATIONFAILED = new SExceptionInfoTSA(STLLevel.ERROR, "TSA_TIMESTAMPCREATIONFAILED", ExceptionPrefix.GENERAL,
			"TSA_TIMESTAMPCREATIONFAILED", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);

	public SExceptionInfoTSA(STLLevel level, String text, ExceptionPrefix prefix, String code, ClientServerFault clientServerFault,
			ExternalReturnable externReturnable, ProtocolSpecificError protocolSpecificError, boolean register)
	{
		super(level, text, prefix, code, clientServerFault, externReturnable, protocolSpecificError, register);
	}
}
