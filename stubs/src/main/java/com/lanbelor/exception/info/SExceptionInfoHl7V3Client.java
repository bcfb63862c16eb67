/*
 * Stand-in for the maker's exception framework (com.lanbelor.exception), which no registry serves:
 * the errors of the HL7 v3 client.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

public class SExceptionInfoHl7V3Client extends SExceptionInfo
{
	public static final SExceptionInfoHl7V3Client HttpRequestFailed = new SExceptionInfoHl7V3Client(STLLevel.ERROR, "Http Request Failed", ExceptionPrefix.GENERAL,
			"HttpRequestFailed", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);

	public SExceptionInfoHl7V3Client(STLLevel level, String text, ExceptionPrefix prefix, String code, ClientServerFault clientServerFault,
			ExternalReturnable externReturnable, ProtocolSpecificError protocolSpecificError, boolean register)
	{
		super(level, text, prefix, code, clientServerFault, externReturnable, protocolSpecificError, register);
	}
}
