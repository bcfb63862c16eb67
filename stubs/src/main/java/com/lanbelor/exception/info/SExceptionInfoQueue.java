/*
 * Stand-in for the maker's exception framework (com.lanbelor.exception), which no registry serves:
 * the errors of the queue store.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

public class SExceptionInfoQueue extends SExceptionInfo
{
	public static final SExceptionInfoQueue SqlError = new SExceptionInfoQueue(STLLevel.ERROR, "Sql Error", ExceptionPrefix.GENERAL,
			"SqlError", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);

	public SExceptionInfoQueue(STLLevel level, String text, ExceptionPrefix prefix, String code, ClientServerFault clientServerFault,
			ExternalReturnable externReturnable, ProtocolSpecificError protocolSpecificError, boolean register)
	{
		super(level, text, prefix, code, clientServerFault, externReturnable, protocolSpecificError, register);
	}
}
