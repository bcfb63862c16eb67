/*
 * Builds and sends XDS.b register or provide-and-register requests and checks the registry reply.
 * The request overloads all narrow to one method. It converts the metadata through
 * RequestDocumentV3 and wraps it in ProvideAndRegisterDocumentSetRequest when document items
 * exist. It also turns the items into XOP attachments, picks the SOAP action from whether items
 * exist, optionally adds a home community header, and posts everything through SusiSoapClient.
 * checkResponse then accepts the reply or throws ProvideAndRegisterException or
 * ResultParserException. The is_xdm_import flag, set before calling request, changes only how
 * attachment content ids are formed.
 */
package com.lanbelor.xds.source.io;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.soap.fault.Fault;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.source.exception.ProvideAndRegisterException;
import com.lanbelor.xds.source.exception.UpdateDocumentException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XdsSourceRequest {
    
    /**
     * Shared converter that createV3Document uses for every request made on this instance.
     */
    private final RequestDocumentV3 v3_creator = new RequestDocumentV3();

    /**
     * When true, content ids always come from the item's document id, whatever its form; the
     * default is false.
     */
    private boolean is_xdm_import = false;

    public XdsSourceRequest() {
    }

    public void setXdmImport(boolean is_xdm_import) {
        this.is_xdm_import = is_xdm_import;
    }


    /**
     * A null item becomes a null array, which leads to a metadata-only register request with no
     * attachments.
     */
    public SOAPMessage request (Document metadata, SourceDocumentItem item, SoapEndpoint endpoint, STLSoap stl) throws SException {
	return request (metadata, (item!=null)?new SourceDocumentItem[] { item }:null, endpoint, stl);
    }

    public SOAPMessage request (Document metadata, SourceDocumentItem[] items, SoapEndpoint endpoint, STLSoap stl) throws SException {
	// Passes a null home community id, so no homeCommunityBlock header is added.
	return request (metadata, items, endpoint, (String) null, stl);
    }

    public SOAPMessage request (Document metadata, SourceDocumentItem[] items, SoapEndpoint endpoint, String homeCommunityID, STLSoap stl) throws SException {
	try {
	    // The items decide the body shape: with items, the converted metadata is nested inside a
	    // ProvideAndRegisterDocumentSetRequest root; without them, it is sent bare.
	    metadata =  createV3Document (metadata, items);
	} catch (ParserConfigurationException e) {
	    throw new SException (SExceptionInfoSoap.UnableToCreateXml, e.getMessage(),  "XDSSource", e);
	}
        
	// Null when items is null, and an empty list when every item is filtered out by
	// createSoapAttachment.
	List<SoapAttachment> attachments = createSoapAttachment(items, "urn:ihe:iti:xds-b:2007", "Document");
	String soapAction = null;
	// With no items, only metadata is registered. Any item switches to
	// provide-and-register, matching the wrapped request body.
	if (items == null || items.length == 0) 
            soapAction = "urn:ihe:iti:2007:RegisterDocumentSet-b";
        else 
            soapAction = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";

        try{
            SusiSoapClient soapClient = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), stl);
            SoapParameter soapParameter = new SoapParameter(endpoint, soapAction, null, null);
            // The header is added only for a non-empty id, as a namespace-aware homeCommunityBlock
            // holding the id in a homeCommunityId child.
            if (homeCommunityID != null && homeCommunityID.length() != 0) {
                DocumentBuilderFactory documentFactory = DocumentBuilderFactoryImpl.newInstance();
                documentFactory.setNamespaceAware(true);
                Document homeCommunityBlock = documentFactory.newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:iti:xdr:2014", "ihe:homeCommunityBlock", null);
                Element homeCommunityBlockElement = homeCommunityBlock.getDocumentElement();
                // role and relay are set as SOAP 1.2 envelope attributes, so a node that does not
                // process the block still forwards it.
                homeCommunityBlockElement.setAttributeNS("http://www.w3.org/2003/05/soap-envelope", "role", "urn:ihe.net:iti:xd:id");
                homeCommunityBlockElement.setAttributeNS("http://www.w3.org/2003/05/soap-envelope", "relay", "true");
                Element homeCommunityId = homeCommunityBlock.createElementNS("urn:ihe:iti:xdr:2014", "homeCommunityId");
                homeCommunityId.setTextContent(homeCommunityID);
                homeCommunityBlockElement.appendChild(homeCommunityId);
                soapParameter.setSoapHeaderInformation(homeCommunityBlockElement);
            }
            
            SOAPMessage soapResponse = soapClient.processSoapMultipart(soapParameter, metadata.getDocumentElement(), attachments).soap();
            // checkResponse throws on any reply that is not a success, so reaching the return
            // means the status passed.
            checkResponse(soapResponse);
            return soapResponse;
        }
        catch (SOAPException e) {
            throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), "XDSSource", e);
        }
        catch (DOMException e2) {
            // DOM and parser-configuration failures inside the send block are reported as
            // UpdateDocumentException rather than as SOAP processing errors.
            throw new UpdateDocumentException(e2.getMessage(),e2);
        } catch (ParserConfigurationException e) {
            throw new UpdateDocumentException(e.getMessage(),e);
        }
    }
        
    /**
     * Public, so callers can choose their own XOP namespace and element name; returns null for
     * null items.
     */
    public List<SoapAttachment> createSoapAttachment (SourceDocumentItem[] items, String xop_namespace, String xop_tagname) {
        if (items != null) {
            List<SoapAttachment> attachments = new ArrayList<SoapAttachment>();
            for (int i = 0; i < items.length; i++) {
                // An item is skipped only when it has no patient id and its unique id starts with
                // urn:uuid:. For example, a null patient id with unique id urn:uuid:abc gives no
                // attachment, while any non-null patient id always gives one.
                if (items[i].getMetadata().getPatientID() != null || items[i].getMetadata().getUniqueID() == null || 
                        !items[i].getMetadata().getUniqueID().startsWith("urn:uuid:")) {
                    String mime_type = items[i].getMetadata().getMimeType().getMimeType();
                    String content_id = null;
                        // Content ids are angle-bracketed. A document id urn:uuid:x gives
                        // <urn:uuid:x>; outside XDM import, any other id uses the array index, so
                        // the third element gives <theDocument2>, with skipped items still
                        // counted.
                        if(is_xdm_import){
                                content_id = "<" +items[i].getDocumentID() + ">";
                        } else {
                                if (items[i].getDocumentID() != null && items[i].getDocumentID().startsWith("urn:uuid:")) {
                                    content_id = "<" +items[i].getDocumentID() + ">";
                                } else{
                                    content_id = "<theDocument"+i+">";
                                }
                        }
                    // The document stream is read fully into memory here, so the item's stream is
                    // consumed once the attachments are built.
                    attachments.add(new SoapAttachment(new DataHandler( new ByteArrayDataSource( items[ i].getDocumentStream(), mime_type)), 
                            mime_type, content_id, xop_namespace, xop_tagname, false));
                }
            }
        	
            return attachments;
        }
	
        return null;
    }
    
    /**
     * Follows the same decision rules as the check in XdsOnDemandRequest but raises
     * ProvideAndRegisterException. Exactly one RegistryResponse is required, a status containing
     * Failure fails with the first RegistryError code when there is one, and a missing status
     * raises ResultParserException.
     */
    private SOAPMessage checkResponse(SOAPMessage soapMessage) throws SException, SOAPException {
        String status = null;
        Document soap = soapMessage.getSOAPBody().getOwnerDocument();

        NodeList nl = soap.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0","RegistryResponse");
        if (nl != null && nl.getLength() == 1) {

                status = ((Element) nl.item(0)).getAttribute("status");
                if (status != null && status.length() != 0) {

                        if ((status.indexOf("Failure")) != -1) {
                                // Status contains failure!
                            
                                // Retrieve error code
                                String errorCode = getRegistryErrorCode((Element) nl.item(0));

                                if (errorCode == null) {
                                        throw new ProvideAndRegisterException(
                                                        "RegistryResponse Status: " + status);
                                } else {
                                        throw new ProvideAndRegisterException("RegistryErrorCode: "
                                                        + errorCode);
                                }

                        }
                        else {
                                return soapMessage;
                        }
                }
                // No status!
                else {
                        throw new ResultParserException("Response has no status attribute available");
                }
        }
        else {
                // No valid RegistryResponse
                // Check if message is a SOAP fault instead
                Fault fault = getSoapFault(soapMessage.getSOAPBody());
                // No RegistryResponse and no fault element means the reply cannot be interpreted
                // at all.
                if (fault == null) {
                        throw new ProvideAndRegisterException(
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
                        // For code Receiver and reason Timeout, the message becomes "SoapFault:
                        // Receiver\nReason: Timeout".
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
                        throw new ProvideAndRegisterException(message);
                }
        }
    }

    /**
     * Matches by substring on the full node name, so any prefix works, but only direct children of
     * the body are scanned.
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
     * Reports the first RegistryError's errorCode, which is an empty string rather than null if
     * the attribute is missing.
     */
    private String getRegistryErrorCode(Element elem) {

        NodeList nl = elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0","RegistryError");

        if (nl != null && nl.getLength() != 0)
                return ((Element) nl.item(0)).getAttribute("errorCode");

        return null;
    }

    /**
     * Converts to V3 first; only when items exist is the result imported into a new
     * ProvideAndRegisterDocumentSetRequest document.
     */
    private Document createV3Document (Document metadata, SourceDocumentItem[] items) throws ParserConfigurationException {
	Document v3 = v3_creator.createDocument(metadata);
	if (items == null || items.length == 0) 
	    return v3;

	// Wrap the metadata in a ProvideAndRegisterDocumentSetRequest
	DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();
	Document ProvideAndRegisterDocumentSetRequest = factory.newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:iti:xds-b:2007", "ProvideAndRegisterDocumentSetRequest", null);
	Element root = ProvideAndRegisterDocumentSetRequest.getDocumentElement();
	// Adds an explicit default xmlns attribute on the root, matching the namespace URI given when
	// the document was created.
	root.setAttribute ("xmlns",  "urn:ihe:iti:xds-b:2007");
	// A deep import is needed because DOM nodes cannot be appended across documents; it copies the
	// V3 tree and leaves the V3 document unchanged.
	Node v3_import = ProvideAndRegisterDocumentSetRequest.importNode (v3.getDocumentElement(), true);
	root.appendChild (v3_import);
	return ProvideAndRegisterDocumentSetRequest;
    }

    /**
     * DataSource over an in-memory copy of a stream, which can be read any number of times but
     * never written.
     */
    private class ByteArrayDataSource implements DataSource {
        private byte[] data;
        private final String type;

        public ByteArrayDataSource (InputStream in, String type) {
            this.type = type;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream ();
                // Reads in 64 KiB chunks until end of stream; for example, a 150000-byte document
                // takes three reads with data before read returns -1.
                byte[] buffer = new byte[0x10000];
                int bytes = 0;
                while ((bytes = in.read(buffer)) != -1)
                    baos.write (buffer, 0, bytes);
                data = baos.toByteArray();
            }
            catch (Exception e) {
                // On a read failure the error is only printed and data stays null, so
                // getInputStream later throws IOException "no data".
                e.printStackTrace();
            }
        }

        /**
         * Each call returns a fresh stream over the same bytes, so the attachment can be read
         * repeatedly.
         */
        public InputStream getInputStream () throws IOException {
            if (data == null)
                throw new IOException("no data");
            return new ByteArrayInputStream(data);
        }

        public OutputStream getOutputStream() throws IOException {
            throw new IOException("cannot do this");
        }

        public String getContentType() {
            return type;
        }

        /**
         * Every attachment reports this same name; the content ids are what tell attachments
         * apart.
         */
        public String getName() {
            return "xdsDocument";
        }
    }
}
