package com.lanbelor.xds.source.io;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.fault.Fault;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.source.exception.DeleteDocumentException;
import com.lanbelor.xds.source.exception.UpdateDocumentException;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class XdsUpdateRequest.
 */
public class XdsUpdateRequest extends SoapMessageCreator  {
	
	
	/** 
	 * Update document set.
	 * 
	 * @param metadata the metadata
	 * @param endpoint the endpoint
	 * @param stl the STL
	 * 
	 * @return the response envelope
	 * 
	 * @throws SException the s exception
	 */
	public SOAPMessage updateDocumentSet(Document metadata, SoapEndpoint endpoint, STLSoap stl) 
		throws SException {
		
		// Only the action URI differs between the two update operations; both share update() for
		// sending and error mapping.
		SoapParameter soapParameter = new SoapParameter(endpoint, "urn:ihe:iti:2010:UpdateDocumentSet", null, null);
		return update(metadata, endpoint, soapParameter, stl);
	}
	
	/** 
	 * Update restricted document set.
	 * 
	 * @param metadata the metadata
	 * @param endpoint the endpoint
	 * @param stl the STL
	 * 
	 * @return the response envelope
	 * 
	 * @throws SException the s exception
	 */
	public SOAPMessage restrictedUpdateDocumentSet(Document metadata, SoapEndpoint endpoint, STLSoap stl)
		throws SException {
			
		// Same request path as updateDocumentSet; only the restricted-update action URI is sent.
		SoapParameter soapParameter = new SoapParameter(endpoint, "urn:ihe:iti:2018:RestrictedUpdateDocumentSet", null, null);
		return update(metadata, endpoint, soapParameter, stl);
	}
	
	/** 
	 * Update.
	 * 
	 * @param metadata the metadata
	 * @param endpoint the endpoint
	 * @param soapParameter the soap parameter
	 * @param stl the STL
	 * 
	 * @return the response envelope
	 * 
	 * @throws SException the s exception
	 */
	private SOAPMessage update(Document metadata, SoapEndpoint endpoint, SoapParameter soapParameter, STLSoap stl) 
		throws SException {
		
		// Every failure leaves as an SException subtype. SOAP handling errors keep the
		// SoapProcessingFailed info. A rejected or unreadable registry answer, or a DOM error,
		// becomes UpdateDocumentException.
		try {
			SusiSoapClient soapClient = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), stl);
			SOAPMessage soapResponse = soapClient.processSoap(soapParameter, metadata.getDocumentElement(), null).soap();
			
			// A returned message is not enough; the registry body must be checked before it is
			// handed back.
			checkResponse(soapResponse);
			return soapResponse;
			
		} catch (SOAPException ex) {
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed, ex.getMessage(), "Document Administrator", ex);
		} catch (ResponseException resEx) {
			throw new UpdateDocumentException(resEx.getMessage(), resEx);
		} catch (DOMException domEx) {
	    	throw new UpdateDocumentException(domEx.getMessage(), domEx);
		}
	}

	/** 
	 * Delete document set.
	 * 
	 * @param metadata the metadata
	 * @param endpoint the endpoint
	 * @param stl the STL
	 * 
	 * @return the response envelope
	 * 
	 * @throws SException the s exception
	 */
	public SOAPMessage deleteDocumentSet(Document metadata, SoapEndpoint endpoint, STLSoap stl) 
		throws SException {
		
		// The request is sent before the try, so only failures raised by checkResponse are
		// translated below; anything processSoap throws propagates as is.
		SusiSoapClient soapClient = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), stl);
		SOAPMessage soapResponse = soapClient.processSoap(metadata.getDocumentElement(), 
									"urn:ihe:iti:2010:DeleteDocumentSet").soap();
		try {
			checkResponse(soapResponse);
			return soapResponse;
			
		} catch (SOAPException ex) {
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed, ex.getMessage(), "Document Administrator", ex);
		} catch (ResponseException resEx) {
	    	throw new DeleteDocumentException(resEx.getMessage(), resEx);
		}
	}
	
	
	/** 
	 * Remove documents.
	 * 
	 * @param metadata the metadata
	 * @param endpoint the endpoint
	 * @param stl the STL
	 * 
	 * @return the response envelope
	 * 
	 * @throws SException the s exception
	 */
	public SOAPMessage removeDocuments(Document metadata, SoapEndpoint endpoint, STLSoap stl) 
		throws SException {
		
		SusiSoapClient soapClient = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), stl);
		SOAPMessage soapResponse = soapClient.processSoap(metadata.getDocumentElement(), 
									"urn:ihe:iti:2017:RemoveDocuments").soap();
		try {
			checkResponse(soapResponse);
			return soapResponse;
			
		} catch (SOAPException ex) {
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed, ex.getMessage(), "Document Administrator", ex);
		} catch (ResponseException resEx) {
	    	// Removal failures reuse DeleteDocumentException, as deleteDocumentSet does.
	    	throw new DeleteDocumentException(resEx.getMessage(), resEx);
		}
	}
	
	
	/** 
     * Checks response.
     * 
     * @param soapMessage the soap message
     * 
     * @return the SOAP message
     * 
     * @throws SOAPException the SOAP exception
     * @throws ResponseException the response exception
     */
    private SOAPMessage checkResponse(SOAPMessage soapMessage) throws SOAPException, ResponseException {
		//firstly find RegistryResponse
    	String status = null;
    	Document soap = soapMessage.getSOAPBody().getOwnerDocument();
		// Namespace-aware lookup over the whole envelope; a RegistryResponse in another namespace
		// is not found.
		NodeList nl = soap.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0",
        								  "RegistryResponse");
		//and then check it
		if (nl != null && nl.getLength() == 1) {
			status = ((Element)nl.item(0)).getAttribute("status");
			// getAttribute returns an empty string for a missing attribute, so the length check
			// covers the absent case.
			if (status == null || status.length() == 0) 
				throw new ResponseException("Response has no status attribute available");
			// Substring match: any status containing Failure, whatever its prefix, is a failure;
			// every other non-empty status counts as success.
			if (status.indexOf("Failure") != -1) {
				// Only the first RegistryError's code is reported; without any RegistryError the
				// raw status text is used instead.
				String errorCode = getRegistryErrorCode((Element)nl.item(0));
				if (errorCode == null)
					throw new ResponseException("RegistryResponse Status: " + status);
				else
					throw new ResponseException("RegistryErrorCode: " + errorCode);
			} else 
				return soapMessage;
		} else {
			//no RegistryResponse, so check for a SoapFault
			Fault fault = getSoapFault(soapMessage.getSOAPBody());
			// Neither a single RegistryResponse nor a fault: the answer is unusable and is
			// rejected.
			if (fault == null) 	
				throw new ResponseException(
						"Result is not valid, mandatory tag " +
						"RegistryResponse missing!\n" +
				"Please check the registry response.");
			
			fault.getCode();
			String code = fault.getCode().getValue(); 
			String reason = null;
			if (fault.getDetail() != null && fault.getDetail().getReason() != null)
				reason = fault.getDetail().getReason().getValue();
			
			// Builds "SoapFault: code" and then "Reason: reason", each only when present; with
			// both missing the generic text below is used.
			String message = "";
			if (code != null) message = "SoapFault: " + code + "\n";
			if (reason != null) message += "Reason: " + reason;
			
			//general case
			if (message.length() == 0) 
				message = "SoapFault error happens!\n" + 
						  "Please check the registry response.";
		
			// The fault branch always ends in an exception; a fault is never returned as a result.
			throw new ResponseException(message);
		}
	}
	
    /** 
     * Gets the soap fault.
     * 
     * @param soap_body the soap body
     * 
     * @return the soap fault
     */
    private Fault getSoapFault(Element soap_body) {
    	// Scans only direct children of the body and returns the first non-text node whose
    	// qualified name contains Fault, so any namespace prefix matches.
    	Node nd = soap_body.getFirstChild();
    	while(nd != null) {
    		if (nd.getNodeType() != Node.TEXT_NODE) {
    			String node_name = nd.getNodeName();
    			if (node_name.contains("Fault")) 
    				return new Fault((Element)nd);
    		}
    		
    		nd = nd.getNextSibling();
    	}	
    	
    	return null;
    }
    
    /** 
     * Gets the registry error code.
     * 
     * @param elem the elem
     * 
     * @return the registry error code
     */
    private String getRegistryErrorCode(Element elem) {
    	NodeList nl = elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", 
    											 "RegistryError");
    	// Null when the response has no RegistryError, letting the caller fall back to the status
    	// text.
    	if (nl == null || nl.getLength() == 0) return null;
    	return ((Element)nl.item(0)).getAttribute("errorCode");
    }

	
	/**
	 * Internal signal only: every catch site in this class converts it to an SException subtype,
	 * so it never leaves the class.
	 */
	private class ResponseException extends Exception {
		private static final long serialVersionUID = 13705437101476277L;
		
		/**
		 * Instantiates a new response exception.
		 * 
		 * @param exception the exception
		 */
		ResponseException(String exception) {
			super(exception);
		}
	}
	
}
