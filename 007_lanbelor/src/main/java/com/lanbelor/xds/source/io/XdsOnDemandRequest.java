/*
 * Sends on-demand document entry metadata to an XDS endpoint and turns the registry's answer into
 * either the raw SOAP response or an exception. registerOnDemandDocumentEntry builds a
 * SusiSoapClient from the endpoint's security settings and tokens, posts the metadata root with
 * the RegisterOnDemandDocumentEntry action, then passes the reply to checkResponse. checkResponse
 * reads the RegistryResponse status and falls back to getSoapFault when no single RegistryResponse
 * exists. getRegistryErrorCode supplies the first error code for failure messages.
 */
package com.lanbelor.xds.source.io;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.fault.Fault;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.source.exception.RegisterOnDemandException;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XdsOnDemandRequest extends SoapMessageCreator {

    public XdsOnDemandRequest () {
    }

    public SOAPMessage registerOnDemandDocumentEntry (Document metadata, XdsB12Endpoint endpoint, STLSoap stl) throws SException {
        SusiSoapClient soapClient = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), stl);
        // The metadata root is sent as the SOAP body as it is; unlike XdsSourceRequest, no V3
        // conversion or wrapping happens here.
        SOAPMessage soapResponse = soapClient.processSoap(metadata.getDocumentElement(), "urn:ihe:iti:2010:RegisterOnDemandDocumentEntry").soap();
        try {
            checkResponse(soapResponse);
            return soapResponse;
        }
        catch (SOAPException e) {
            throw new SException(SExceptionInfo.UnexpectedError, "XDSSource", e);
        }
    }


    private SOAPMessage checkResponse(SOAPMessage soapMessage) throws SException, SOAPException {
        String status = null;
        Document soap = soapMessage.getSOAPBody().getOwnerDocument();

        NodeList nl = soap.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0","RegistryResponse");
        // Exactly one RegistryResponse must be present; zero or several both fall through to the
        // SOAP fault branch.
        if (nl != null && nl.getLength() == 1) {

            status = ((Element) nl.item(0)).getAttribute("status");
            if (status != null && status.length() != 0) {

                // Any status containing Failure counts as failed, and every other non-empty status
                // returns the message as success.
                if ((status.indexOf("Failure")) != -1) {
                    // Status contains failure!

                    // Retrieve error code
                    String errorCode = getRegistryErrorCode((Element) nl.item(0));

                    if (errorCode == null) {
                        throw new RegisterOnDemandException("RegistryResponse Status: " + status);
                    } else {
                        throw new RegisterOnDemandException("RegistryErrorCode: " + errorCode);
                    }

                }
                else {
                    return soapMessage;
                }
            }
            // No status!
            else {
                // An absent status attribute also lands here, because DOM getAttribute returns an
                // empty string for a missing attribute.
                throw new ResultParserException("Response has no status attribute available");
            }
        }
        else {
            // No valid RegistryResponse
            // Check if message is a SOAP fault instead
            Fault fault = getSoapFault(soapMessage.getSOAPBody());
            if (fault == null) {
                throw new RegisterOnDemandException(
                        "Result is not valid, mandatory tag RegistryResponse missing!\n" +
                                "Please check the registry response.");
            }
            else {
                fault.getCode();
                String code = fault.getCode().getValue();
                String reason = null;
                if (fault.getDetail() != null && fault.getDetail().getReason() != null) {
                    reason = fault.getDetail().getReason().getValue();
                }
                // The message is built from whichever of code and reason are present; for example,
                // code Sender with no reason gives "SoapFault: Sender\n", and the generic text
                // applies only when both are absent.
                String message = "";
                if (code != null)
                    message = "SoapFault: " + code + "\n";
                // Detailed message from exception.
                if (reason != null) {
                    message += "Reason: " + reason;
                }
                if (message.length() == 0) {
                    message = "SoapFault error happens!\n" + "Please check the registry response.";
                }
                throw new RegisterOnDemandException(message);
            }
        }
    }

    /**
     * Returns the first non-text direct child of the body whose full node name contains Fault, so
     * a prefixed env:Fault matches; returns null when there is none.
     */
    private Fault getSoapFault(Element soap_body) {
        for (Node child = soap_body.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.TEXT_NODE) {
                String node_name = child.getNodeName();
                if (node_name.contains("Fault")) {
                    return new Fault((Element) child);
                }
            }

        }

        return null;
    }

    /**
     * Only the first RegistryError found among all descendants is used; an error without an
     * errorCode attribute yields an empty string rather than null.
     */
    private String getRegistryErrorCode(Element elem) {

        NodeList nl = elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0","RegistryError");

        if (nl != null && nl.getLength() != 0)
            return ((Element) nl.item(0)).getAttribute("errorCode");

        return null;
    }


}
