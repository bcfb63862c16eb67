package com.lanbelor.translog.xds;

import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.contents.STLSoapBaseContent;

import javax.xml.soap.SOAPMessage;

/**
 * Basic logging functionality for Soap Objects including variable places for Soap Objects.
 */
public interface STLSoapXds extends STLSoap {

    /**
     * adds <CODE>soapContent</CODE> as request content (use for requests only) This {@link STLSoap}
     * is used to log a Soap object. A Soap Object of type {@link SOAPMessage}is added to a stl object.
     * @param soapRq
     *            {@link SOAPMessage}
     * @param contentName
     *            {@link String} identification for this part of log if <CODE>null</CODE>soap will get standard names.
     * @return the {@link STLSoapBaseContent} object that was added to this log.
     */
    public STLSoapBaseContent addSoapRequest(SOAPMessage soapRq, String contentName);

    /**
     * adds <CODE>soapContent</CODE> as response content (use for responses only) This {@link STLSoap}
     * is used to log a Soap object. A Soap Object of type {@link SOAPMessage}is added to a stl object.
     * @param soapRsp
     *            {@link SOAPMessage}
     * @param contentName
     *            {@link String} identification for this part of log if <CODE>null</CODE>soap will get standard names.
     * @return the {@link STLSoapBaseContent} object that was added to this log.
     */
    public STLSoapBaseContent addSoapResponse(SOAPMessage soapRsp, String contentName);
}
