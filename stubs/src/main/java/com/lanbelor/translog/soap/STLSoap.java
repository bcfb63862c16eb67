/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * A log that also takes the SOAP requests and responses of its transaction.
 */
package com.lanbelor.translog.soap;

import javax.xml.soap.SOAPMessage;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.soap.contents.STLSoapBaseContent;

public interface STLSoap extends STL
{
	STLSoapBaseContent addSoapRequest(SOAPMessage soapRq, String contentName);

	STLSoapBaseContent addSoapResponse(SOAPMessage soapRsp, String contentName);

	void addRequestContent(STLContent content);

	void addResponseContent(STLContent content);

	/** A log that continues this one on another thread. */
	STLSoap stlForThread(String className, String threadName);

	STLSoapCfg cfg();
}
