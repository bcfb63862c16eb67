/*
 * Stand-in for the maker's exception framework (com.lanbelor.exception), which no registry serves:
 * the errors of the HL7 v2 client.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

public class SExceptionInfoHL7V2Client extends SExceptionInfo
{
	public static final SExceptionInfoHL7V2Client UnableToReadDataFromMessage = new SExceptionInfoHL7V2Client(STLLevel.ERROR, "Unable To Read Data From Message", ExceptionPrefix.GENERAL,
			"UnableToReadDataFromMessage", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);

	public SExceptionInfoHL7V2Client(STLLevel level, String text, ExceptionPrefix prefix, String code, ClientServerFault clientServerFault,
			ExternalReturnable externReturnable, ProtocolSpecificError protocolSpecificError, boolean register)
	{
		super(level, text, prefix, code, clientServerFault, externReturnable, protocolSpecificError, register);
	}
}
