/*
 * Stand-in for the maker's exception framework (com.lanbelor.exception), which no registry serves:
 * the errors of SOAP handling.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

public class SExceptionInfoSoap extends SExceptionInfo
{
	public static final SExceptionInfoSoap SOAPMessageIsNull = new SExceptionInfoSoap(STLLevel.ERROR, "SOAPMessage Is Null", ExceptionPrefix.SOAP,
			"SOAPMessageIsNull", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoSoap SoapProcessingFailed = new SExceptionInfoSoap(STLLevel.ERROR, "Soap Processing Failed", ExceptionPrefix.SOAP,
			"SoapProcessingFailed", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoSoap UnableToCreateUrlFromCfgValue = new SExceptionInfoSoap(STLLevel.ERROR, "Unable To Create Url From Cfg Value", ExceptionPrefix.SOAP,
			"UnableToCreateUrlFromCfgValue", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoSoap UnableToCreateXml = new SExceptionInfoSoap(STLLevel.ERROR, "Unable To Create Xml", ExceptionPrefix.SOAP,
			"UnableToCreateXml", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoSoap UnableToGetSoapBodyFromRqMessage = new SExceptionInfoSoap(STLLevel.ERROR, "Unable To Get Soap Body From Rq Message", ExceptionPrefix.SOAP,
			"UnableToGetSoapBodyFromRqMessage", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoSoap UnableToGetSoapRootElementFromRspBody = new SExceptionInfoSoap(STLLevel.ERROR, "Unable To Get Soap Root Element From Rsp Body", ExceptionPrefix.SOAP,
			"UnableToGetSoapRootElementFromRspBody", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoSoap UnableToLoadWSEFromCfg = new SExceptionInfoSoap(STLLevel.ERROR, "Unable To Load WSEFrom Cfg", ExceptionPrefix.SOAP,
			"UnableToLoadWSEFromCfg", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);
	public static final SExceptionInfoSoap UnexpectedErrorWhileHandlingSoapMessage = new SExceptionInfoSoap(STLLevel.ERROR, "Unexpected Error While Handling Soap Message", ExceptionPrefix.SOAP,
			"UnexpectedErrorWhileHandlingSoapMessage", ClientServerFault.SERVER, ExternalReturnable.NO, ProtocolSpecificError.NO, true);

	public SExceptionInfoSoap(STLLevel level, String text, ExceptionPrefix prefix, String code, ClientServerFault clientServerFault,
			ExternalReturnable externReturnable, ProtocolSpecificError protocolSpecificError, boolean register)
	{
		super(level, text, prefix, code, clientServerFault, externReturnable, protocolSpecificError, register);
	}
}
