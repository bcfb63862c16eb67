/*
 * Sends XDS and XCA registry queries and document retrievals over SOAP, and turns the registry
 * replies into audit records or exceptions. The five public query methods share one path: set the
 * audit destination, post the caller's DOM query with a fixed action URN through a new
 * SusiSoapClient, then pass the body to parseRegistryResponse, which writes the audit record and
 * throws on faults or failure status. The retrieve methods instead build the request DOM
 * themselves through the buildRetrieve helpers and createDocument. Some of them first resolve the
 * repository URL and rewrite the caller's endpoint, then send a multipart request and audit its
 * success or failure. The class has no fields and each call makes its own SOAP client, so the only
 * shared state is the endpoint, audit parameter and item objects the caller passes in, which some
 * methods modify.
 */
package com.lanbelor.xds.query.io;

import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.exception.SException;
import com.lanbelor.soap.fault.Fault;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.soap.msg.FileContainerStreamHandler;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAudit;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.query.exception.QueryCreationException;
import com.lanbelor.xds.query.exception.QueryFailedException;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.io.retrieve.RepositoryResolver;
import com.lanbelor.xds.query.io.retrieve.RepositoryResolverClient;
import com.lanbelor.xds.query.io.retrieve.RepositoryResolverException;
import com.lanbelor.xds.query.io.retrieve.XDSRepository;
import com.lanbelor.xds.query.metadata.DocumentItem;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Will handle the XDS Read Request. Public class provide a
 * <ul>
 * <li>storedQuery Request</li>
 * <li>pharmacyQuery Request</li>
 * <li>retrieveDocument Request</li>
 * </ul>
 */

public class XdsConsumerRequest
{
	/**
	 * performs a StoredQuery request on an XDS Registry system.
	 * 
	 * @param metadata 	Is a document element containing the XML query description
	 * @param auditParameter Specifies parameters for auditing purposes, may be null
	 * @param endpoint 		The endpoint the request is sent to. It carries the SOAP version and the URL
	 * @param log Log file where all the log message appends.
	 * @return Returns the SOAP response as a {@link SOAPMessage SOAPMessage}.
	 * @throws SException When something goes wrong.
	 */
	public SOAPMessage storedQuery(Document metadata, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log)
    throws SException
	{
		// The destination is recorded before sending so that the audit record written later in
		// parseRegistryResponse names this endpoint; a null auditParameter skips this step and is
		// passed on as null.
		if(auditParameter != null){
			auditParameter.setDestination(endpoint.getEndpoint());
		}
		// A new client is made for every call; the flag and the security tokens come from the
		// endpoint, and the client writes into the caller's log.
		SusiSoapClient soap_client = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), log);
		// The action URN picks the registry operation, and it is the only value that differs
		// between the five query methods; soap() unwraps the reply into a SOAPMessage.
		SOAPMessage soap_response = soap_client.processSoap(metadata.getDocumentElement(),"urn:ihe:iti:2007:RegistryStoredQuery").soap();
		SOAPBody soap_body;
        try {
            soap_body = soap_response.getSOAPBody();
        } catch (SOAPException exception) {
            // An unreadable body becomes a SoapRequestException before parseRegistryResponse runs,
            // so no audit record is written on this path.
            throw new SoapRequestException(exception.getMessage(),exception);
        }
		// Throws, after auditing, when the body holds a fault or a failure status; its return
		// value is ignored and the whole reply is returned, so callers read the query result from
		// the message themselves.
		parseRegistryResponse(soap_body, auditParameter, log);
		return soap_response;
	}
	
	
	/**
	 * performs a Multiple Patient StoredQuery request on an XDS Registry system.
	 * 
	 * @param metadata 	Is a document element containing the XML query description
	 * @param endpoint 		The endpoint the request is sent to. It carries the SOAP version and the URL
	 * @param log Log file where all the log message appends.
	 * @return Returns the SOAP response as a {@link SOAPMessage SOAPMessage}.
	 * @throws SException When something goes wrong.
	 */
	public SOAPMessage multiplePatientQuery(Document metadata, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log)
    throws SException
	{
		if(auditParameter != null){
			auditParameter.setDestination(endpoint.getEndpoint());
		}
		SusiSoapClient soap_client = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), log);
		// Same path as storedQuery with the multi-patient action URN; the audit record is still
		// written through the stored-query audit call in parseRegistryResponse.
		SOAPMessage soap_response = soap_client.processSoap(metadata.getDocumentElement(),"urn:ihe:iti:2009:MultiPatientStoredQuery").soap();
		SOAPBody soap_body;
        try {
            soap_body = soap_response.getSOAPBody();
        } catch (SOAPException exception) {
            throw new SoapRequestException(exception.getMessage(),exception);
        }
		parseRegistryResponse(soap_body, auditParameter, log);
		return soap_response;
	}
	
	/**
	 * performs a XCA StoredQuery request on an XDS Registry system.
	 * 
	 * @param metadata 	Is a document element containing the XML query description
	 * @param endpoint 	The endpoint the request is sent to. It carries the SOAP version and the URL
	 * @param auditParameter Specifies parameters for auditing purposes, may be null
	 * @param log 			Log file where all the log message appends.
	 * @return Returns the SOAP response as a {@link SOAPMessage SOAPMessage}.
	 * @throws SException When something goes wrong.
	 */
	public SOAPMessage crossGatewayQuery(Document metadata, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log)
    throws SException
	{
		if(auditParameter != null){
			auditParameter.setDestination(endpoint.getEndpoint());
		}
		SusiSoapClient soap_client = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), log);
		// Same path as storedQuery; only the cross-gateway query action URN differs.
		SOAPMessage soap_response = soap_client.processSoap(metadata.getDocumentElement(),"urn:ihe:iti:2007:CrossGatewayQuery").soap();
		SOAPBody soap_body;
        try {
            soap_body = soap_response.getSOAPBody();
        } catch (SOAPException exception) {
			throw new SoapRequestException(exception.getMessage(),exception);
        }
		parseRegistryResponse(soap_body, auditParameter, log);
		return soap_response;
	}
	
	/**
	 * performs a XCA CrossGatewayFetch request.
	 * 
	 * @param metadata 	Is a document element containing the XML query description
	 * @param endpoint 	The endpoint the request is sent to. It carries the SOAP version and the URL
	 * @param auditParameter Specifies parameters for auditing purposes, may be null
	 * @param log 			Log file where all the log message appends.
	 * @return Returns the SOAP response as a {@link SOAPMessage SOAPMessage}.
	 * @throws SException When something goes wrong.
	 */
	public SOAPMessage fetchRequest(Document metadata, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log)
    throws SException
	{
		if(auditParameter != null){
			auditParameter.setDestination(endpoint.getEndpoint());
		}
		SusiSoapClient soap_client = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), log);
		// Same path as storedQuery; only the cross-gateway fetch action URN differs.
		SOAPMessage soap_response = soap_client.processSoap(metadata.getDocumentElement(),"urn:ihe:iti:2011:CrossGatewayFetch").soap();
		SOAPBody soap_body;
        try {
            soap_body = soap_response.getSOAPBody();
        } catch (SOAPException exception) {
			throw new SoapRequestException(exception.getMessage(),exception);
        }
		parseRegistryResponse(soap_body, auditParameter, log);
		return soap_response;
	}
	
	
	/**
	 * performs a Pharmacy StoredQuery request on an XDS Registry system.
	 * 
	 * @param metadata 	Is a document element containing the XML query description
	 * @param endpoint 		The endpoint the request is sent to. It carries the SOAP version and the URL
	 * @param auditParameter Specifies parameters for auditing purposes, may be null
	 * @param log Log file where all the log message appends.
	 * @return Returns the SOAP response as a {@link SOAPMessage SOAPMessage}.
	 * @throws SException When something goes wrong.
	 */
	public SOAPMessage pharmacyQuery(Document metadata, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log)
    throws SException
	{
		if(auditParameter != null){
			auditParameter.setDestination(endpoint.getEndpoint());
		}
		SusiSoapClient soap_client = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), log);
		// Same path as storedQuery; only the pharmacy documents action URN differs.
		SOAPMessage soap_response = soap_client.processSoap(metadata.getDocumentElement(),"urn:ihe:pharm:cmpd:2010:QueryPharmacyDocuments").soap();
		SOAPBody soap_body;
        try {
            soap_body = soap_response.getSOAPBody();
        } catch (SOAPException exception) {
            throw new SoapRequestException(exception.getMessage(),exception);
        }
		parseRegistryResponse(soap_body, auditParameter, log);
		return soap_response;
	}
	
	/**
	 * Parsing the RegistryResponse Part and check if there is any status error.
	 */
	@SuppressWarnings("deprecation")
	private Element parseRegistryResponse(Element soap_body, XdsAuditParameter auditParameter, STL log) throws SException
	{
		// Only direct children of the body are searched, so a query response nested deeper is not
		// found and the reply is treated as one without a response.
		Node response = getAdhocQueryResponse(soap_body);

		if (response == null)
		{
			// When no query response is present, a fault element among the body's children is
			// tried next; if there is none either, the reply is rejected as invalid.
			Fault fault = getSoapFault(soap_body);
			if (fault != null)
			{
				fault.getCode();
				
		        // Each failure path in this method audits with outcome code 8 and the success path
		        // with NOMINAL_SUCCESS, so every parsed reply produces exactly one audit record
		        // before the method returns or throws.
		        XdsAudit.logStoredQuery(auditParameter, 8, log);
				
				// The message joins whichever parts exist: a code "X" with reason "Y" gives
				// "SoapFault: X\nReason: Y", a code alone gives just the first line, and with
				// neither part the generic text below is used.
				String code = fault.getCode().getValue();
				String reason = null;
        		if (fault.getDetail()!=null && fault.getDetail().getReason()!=null){
        			reason =fault.getDetail().getReason().getValue();
        		}
				String message = "";
				if (code != null) message = "SoapFault: "+code+"\n";
				if (reason != null) message = message+"Reason: "+reason;
				if (message.length()==0){
	                message = "SoapFault error happens! Please check the registry response.";
				}
        		throw new ResultParserException(message);
			}
			else
			{
                XdsAudit.logStoredQuery(auditParameter, 8, log);
                throw new ResultParserException("Result is not valid, mandatory tag AdhocQueryResponse missing! Please check the registry response.");
			}
		}

		// DOM getAttribute returns an empty string for a missing attribute, so the length check is
		// what actually catches a response without a status.
		String status = ((Element)response).getAttribute("status");
		if (status == null || status.length()==0)
		{
            XdsAudit.logStoredQuery(auditParameter, 8, log);
          	throw new ResultParserException("Response has no status attribute available");
		}
		else if (status.indexOf("Failure")!=-1)
		{
			// The status is matched by substring, so any value containing "Failure" fails here,
			// while any other non-empty value, for example one ending in "Success" or
			// "PartialSuccess", falls through to the success audit.
			String errorCode = getRegistryErrorCode( ((Element)response));
            XdsAudit.logStoredQuery(auditParameter, 8, log);
			if (errorCode == null)
			{
				throw new QueryFailedException("RegistryResponse Status: " + status);
			}
			else
			{
				// When the response carries a RegistryError, its code replaces the status in the
				// message; otherwise the raw status text is reported.
				throw new QueryFailedException("RegistryErrorCode: " + errorCode);
			}
		}
		// Reached only for a query response whose non-empty status has no "Failure" in it.
		XdsAudit.logStoredQuery(auditParameter, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, log);
		return soap_body;
	}
	
	private String getRegistryErrorCode(Element elem)
	{
		// The namespace-aware lookup searches all descendants of the response, and only the first
		// RegistryError found is used.
		NodeList nl = elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "RegistryError");
		if (nl == null || nl.getLength()==0)
		{
			return null;
		}
		Element registry_error = (Element)nl.item(0);
		// Returns an empty string, not null, when the first RegistryError has no errorCode
		// attribute, so the caller then reports "RegistryErrorCode: " with nothing after it.
		return registry_error.getAttribute("errorCode");
	}
	
	private Node getAdhocQueryResponse(Element soap_body)
	{
		// Whitespace text nodes between elements are skipped; names are matched by substring, so
		// any namespace prefix before AdhocQueryResponse is accepted, and the first match in
		// document order wins.
		Node child = soap_body.getFirstChild();
		while(child != null)
		{
			if (child.getNodeType() != Node.TEXT_NODE)
			{
				String node_name = child.getNodeName();
				if (node_name.contains("AdhocQueryResponse")) {
					return child;
				}
			}
			child = child.getNextSibling();
		}
		return null;
	}
	
	private Fault getSoapFault(Element soap_body)
	{
		Node child = soap_body.getFirstChild();
		while(child != null)
		{
			if (child.getNodeType() != Node.TEXT_NODE)
			{
				String node_name = child.getNodeName();
				// The substring test accepts a fault element under any prefix; it is wrapped in
				// Fault so the caller can read its code and detail reason.
				if (node_name.contains("Fault")) {
					return new Fault((Element)child);
				}
			}
			child = child.getNextSibling();
		}
		return null;
	}
	
	/**
	 * Retrieve an medical document from a {@link XDSRepository XDSRepository} system.
	 */
	public SOAPMessage retrieveDocument(DocumentItem item, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log)
    throws SException
	{
		// A limit of -1 means no size limit, so the reply is never diverted into the file
		// container.
		return retrieveDocument(item, endpoint, new Long(-1), auditParameter, log);
	}

	public SOAPMessage retrieveDocument(DocumentItem item, SoapEndpoint endpoint, Long documentSizeLimit, XdsAuditParameter auditParameter, STLSoap log)
    throws SException
	{
		
		// Cross-gateway endpoints are used as given: no repository lookup, no URL rewrite and no
		// removal of the suffix below.
		if (endpoint instanceof XcaEndpoint)
			return retrieveDocumentSet(item, endpoint, documentSizeLimit, auditParameter, log);

		// The repository is looked up by the document's unique ID, not by its repository unique
		// ID.
		RepositoryResolver repositoryUIDResolver=RepositoryResolverClient.getInstance().getRepositoryResolver();
		XDSRepository repository=repositoryUIDResolver.getRepositoryForUniqueID(item.getUniqueID());
		
		// strip a trailing ".AY" suffix from the repository unique id
		String repUID=item.getRepositoryUniqueID();
		if (repUID!=null && repUID.trim().length()>0 && repUID.trim().endsWith(".AY")) {
		    System.out.println("#AY# XdsConsumerRequest.retrieveDocument: found '.AY'-Suffix in RepositoryUniqueId -> removing");
		    repUID=repUID.substring(0,repUID.length()-3);
		    System.out.println("#AY# XdsConsumerRequest.retrieveDocument: after  repUID= "+repUID);
		    item.setRepositoryUniqueID(repUID);
		}
		
		// Only an https endpoint is rewritten, preferring the repository's SSL retrieve URL over
		// its plain one and leaving the endpoint unchanged if both are null. The rewrite changes
		// the caller's endpoint object, so it keeps the repository URL after this call.
		if (endpoint.getEndpoint().startsWith("https"))
		{
			if  (repository.getRetrieveDocumentSetSSLURL() != null)
				endpoint.setEndpoint(repository.getRetrieveDocumentSetSSLURL());
			else if (repository.getRetrieveDocumentSetURL() !=null)
				endpoint.setEndpoint(repository.getRetrieveDocumentSetURL());
		}
		// Final guard, since neither the rewrite nor a non-https endpoint promises a usable URL.
		if (endpoint.getEndpoint() == null || endpoint.getEndpoint().length()==0)
		{
			throw new RepositoryResolverException("Repository URL mapper returns a repository with empty webservice url!");
		}
		// The item sent may carry the shortened repository ID; that change is also kept on the
		// caller's item.
		return retrieveDocumentSet(item, endpoint, documentSizeLimit, auditParameter, log);
	}

	public SOAPMessage retrieveImagingDocument(DicomSet[] items, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log)
    throws SException
	{
		// As in retrieveDocument, a cross-gateway endpoint skips repository resolution and is used
		// unchanged.
		if (endpoint instanceof XcaEndpoint)
			return retrieveImagingDocumentSet(items, endpoint, auditParameter, log);
		
		RepositoryResolver repositoryUIDResolver=RepositoryResolverClient.getInstance().getRepositoryResolver();
		// The first item's repository decides the URL for the whole set, so items must be
		// non-empty and are all sent to that one repository.
		XDSRepository repository=repositoryUIDResolver.getRepositoryForUniqueID(items[0].getRepository());
		// Same https-only rewrite rule as retrieveDocument, using the imaging retrieve URLs, and
		// it also changes the caller's endpoint object.
		if (endpoint.getEndpoint().startsWith("https"))
		{
			if  (repository.getRetrieveImagingDocumentSetSSLURL() != null)
				endpoint.setEndpoint(repository.getRetrieveImagingDocumentSetSSLURL());
			else if (repository.getRetrieveImagingDocumentSetURL() !=null)
				endpoint.setEndpoint(repository.getRetrieveImagingDocumentSetURL());
		}
		if (endpoint.getEndpoint() == null || endpoint.getEndpoint().length()==0)
		{
			throw new RepositoryResolverException("Repository URL mapper returns a repository with empty webservice url!");
		}
		return retrieveImagingDocumentSet(items, endpoint, auditParameter, log);
	}
	
	private SOAPMessage retrieveDocumentSet(DocumentItem item, SoapEndpoint endpoint, Long documentSizeLimit, XdsAuditParameter auditParameter, STLSoap log)
    throws SException
	{
		if(auditParameter != null){
			auditParameter.setDestination(endpoint.getEndpoint());
		}
		Document metadata;
		try {
			// DOM and parser setup errors become QueryCreationException before anything is sent or
			// audited.
			metadata = buildRetrieveDocumentSetRequest(item);
		} catch (DOMException exception) {
			throw new QueryCreationException(exception.getMessage(),exception);
		} catch (ParserConfigurationException exception) {
			throw new QueryCreationException(exception.getMessage(),exception);
		}
		SusiSoapClient soap_client = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), log);
		// documents larger than the limit are streamed into a file container
		if (documentSizeLimit != -1 && documentSizeLimit < item.getSize())
		{
			// Example: with a limit of 1000000 and an item size of 5000000, the reply is streamed
			// into this directory under the user's home, keyed by the item's unique ID and its
			// expected size; with a limit of -1, or a size at or below the limit, no handler is
			// set.
			String path = System.getProperty("user.home")+File.separator+".Acme-Medical"+File.separator+"veryBigFiles";
			File bigDir = new File(path);
			if (!bigDir.exists())
			{
				// The directory and any missing parents are created on first use.
				bigDir.mkdirs();
			}
			com.lanbelor.susi.soap.msg.FileContainerStreamHandler fileStreamHandler = new FileContainerStreamHandler(bigDir);
			fileStreamHandler.setID(item.getUniqueID());
			fileStreamHandler.setSize(item.getSize());
			soap_client.setFileContainerStreamHandler(fileStreamHandler);
		}
		SOAPMessage response=null;
		try {
			// An empty list is passed as the attachment argument, so the request goes out with
			// only the built XML.
			response =soap_client.processSoapMultipart(metadata.getDocumentElement(), "urn:ihe:iti:2007:RetrieveDocumentSet", new ArrayList<>()).soap();
		} catch (SException e) {
			// A failed send is audited with outcome code 8 and then rethrown unchanged, so the
			// caller still gets the original exception.
			XdsAudit.logRetrieveDocument(auditParameter, 8, log);
			e.printStackTrace();
			throw e;
		}
		// Success is audited as soon as a reply arrives; unlike the queries, the reply body is not
		// checked for a registry status here.
		XdsAudit.logRetrieveDocument(auditParameter, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, log);
		return response;
	}
	
	/**
	 * Unlike retrieveDocument, this sends straight to the given endpoint with no repository
	 * lookup, no suffix removal and no size-based streaming, and it puts all items in one request.
	 */
	public SOAPMessage retrieveDocumentSets(List<DocumentItem> item, SoapEndpoint endpoint,
	        Long documentSizeLimit,  XdsAuditParameter auditParameter, STLSoap log)
    throws SException
	{
		if(auditParameter != null){
			auditParameter.setDestination(endpoint.getEndpoint());
		}
		Document metadata;
		try {
			// One DocumentRequest per item, in list order; an empty list gives a request with no
			// DocumentRequest children.
			metadata = buildRetrieveDocumentsSetRequest(item);
		} catch (DOMException exception) {
			throw new QueryCreationException(exception.getMessage(),exception);
		} catch (ParserConfigurationException exception) {
			throw new QueryCreationException(exception.getMessage(),exception);
		}
		
		SusiSoapClient soap_client = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), log);
		
		SOAPMessage response = null;
		try {
		    response = soap_client.processSoapMultipart(metadata.getDocumentElement(), 
		            "urn:ihe:iti:2007:RetrieveDocumentSet", new ArrayList<>()).soap();
		} catch (SException e) {
			// A failed send is audited with code 8 and rethrown, matching retrieveDocumentSet.
			XdsAudit.logRetrieveDocument(auditParameter, 8, log);
			e.printStackTrace();
			throw e;
		}
		
		XdsAudit.logRetrieveDocument(auditParameter, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, log);
		return response;
	}
	
	/**
	 * The endpoint is used as passed in; any repository rewrite has already happened in
	 * retrieveImagingDocument.
	 */
	private SOAPMessage retrieveImagingDocumentSet(DicomSet[] items, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log)
    throws SException
	{
		if(auditParameter != null){
			auditParameter.setDestination(endpoint.getEndpoint());
		}
		Document metadata;
		try {
			// Building groups the instances by study and series before anything is sent.
			metadata = buildRetrieveImagingDocumentSetRequest(items);
		} catch (DOMException exception) {
			throw new QueryCreationException(exception.getMessage(),exception);
		} catch (ParserConfigurationException exception) {
			throw new QueryCreationException(exception.getMessage(),exception);
		}
		
		SusiSoapClient soap_client = new SusiSoapClient(endpoint.wse(), endpoint.getSecurityTokens(), log);
		
		SOAPMessage response = null;
		try {
			// The imaging action URN; the reply is audited through the same retrieve-document
			// audit call as plain documents.
			response = soap_client.processSoapMultipart(metadata.getDocumentElement(), 
					"urn:ihe:rad:2009:RetrieveImagingDocumentSet", new ArrayList<>()).soap();
		} catch (SException e) {
			XdsAudit.logRetrieveDocument(auditParameter, 8, log);
			e.printStackTrace();
			throw e;
		}
		
		XdsAudit.logRetrieveDocument(auditParameter, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, log);
		return response;
	}
	
	private Document buildRetrieveDocumentSetRequest(DocumentItem item) throws DOMException, ParserConfigurationException
	{
		DocumentBuilderFactory document_factory = DocumentBuilderFactory.newInstance();
		document_factory.setNamespaceAware(true);
		// The factory must be namespace-aware so that createElementNS keeps the xdsb namespace and
		// prefix on the root and its children.
		Document RetrieveDocumentSetRequest = document_factory.newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:iti:xds-b:2007", "xdsb:RetrieveDocumentSetRequest", null);
		Element root = RetrieveDocumentSetRequest.getDocumentElement();
        
		Element HomeCommunityId = null;
        // The HomeCommunityId element is added only for a non-empty ID; otherwise the
        // DocumentRequest carries just the repository and document IDs.
        if (item.getHomeCommunityID() != null && item.getHomeCommunityID().length()!=0){
		HomeCommunityId = RetrieveDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:HomeCommunityId");
		HomeCommunityId.setTextContent(item.getHomeCommunityID());
        }
        
        Element document =  createDocument(RetrieveDocumentSetRequest, HomeCommunityId, item.getRepositoryUniqueID(), item.getUniqueID());
        root.appendChild(document);
        
		return RetrieveDocumentSetRequest;
	}
	
	private Document buildRetrieveDocumentsSetRequest(List<DocumentItem> items) throws DOMException, ParserConfigurationException
	{
		DocumentBuilderFactory document_factory = DocumentBuilderFactory.newInstance();
		document_factory.setNamespaceAware(true);
		Document RetrieveDocumentSetRequest = document_factory.newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:iti:xds-b:2007", "xdsb:RetrieveDocumentSetRequest", null);
		Element root = RetrieveDocumentSetRequest.getDocumentElement();
        
		for (DocumentItem item : items)
		{
			Element HomeCommunityId = null;
			// A new element is made on each pass because a DOM node can have only one parent, and
			// appending a shared one would move it out of the previous request.
			if (item.getHomeCommunityID() != null && item.getHomeCommunityID().length()!=0){
				HomeCommunityId = RetrieveDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:HomeCommunityId");
				HomeCommunityId.setTextContent(item.getHomeCommunityID());
			}
	        
	        Element document =  createDocument(RetrieveDocumentSetRequest, HomeCommunityId, item.getRepositoryUniqueID(), item.getUniqueID());
	        root.appendChild(document);
		}
		return RetrieveDocumentSetRequest;
	}
	
	private Document buildRetrieveImagingDocumentSetRequest(DicomSet[] items) throws DOMException, ParserConfigurationException
	{
		DocumentBuilderFactory document_factory = DocumentBuilderFactory.newInstance();
		document_factory.setNamespaceAware(true);
		Document RetrieveImagingDocumentSetRequest = document_factory.newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:rad:xdsi-b:2009", "xdsi:RetrieveImagingDocumentSetRequest", null);
		Element root = RetrieveImagingDocumentSetRequest.getDocumentElement();
        
        // group the instances by study and series
        for(int i = 0; i<items.length; i++)
        {
        	// Read again on every pass so that studies added for earlier items are found. Example:
        	// items (S1,X1), (S1,X1), (S1,X2), (S2,X3) give study S1 with series X1 holding two
        	// documents and series X2 holding one, then study S2 with series X3.
        	NodeList studies = root.getElementsByTagNameNS("urn:ihe:rad:xdsi-b:2009", "StudyRequest");
        	if(studies.getLength() == 0)
		    {
        		createFromStudy(RetrieveImagingDocumentSetRequest, root, items[i]);
		    }else
		    {
		    	boolean study_allready_added = false;
			    for (int x = 0; x<studies.getLength(); x++)
			    {
			    	// Studies match by exact string equality of studyInstanceUID, the attribute
			    	// set by createStudy.
			    	if(((Element)studies.item(x)).getAttribute("studyInstanceUID").equals(items[i].getStudy()))
			    	{
			    		study_allready_added = true;
			    		// Series are searched only within the matched study, so equal series UIDs
			    		// under different studies stay separate.
			    		NodeList series = ((Element)studies.item(x)).getElementsByTagNameNS("urn:ihe:rad:xdsi-b:2009", "SeriesRequest");
			    		if(series.getLength() == 0)
			    		{
			    			createFromSeries(RetrieveImagingDocumentSetRequest, items[i], ((Element)studies.item(x)));
			    		}else
			    		{
			    			boolean series_allready_added = false; 
			    			for (int z = 0; z<series.getLength(); z++)
			    			{
			    				
			    				if (((Element)series.item(z)).getAttribute("seriesInstanceUID").equals(items[i].getSeries()))
			    				{
			    					series_allready_added = true;
			    					Element HomeCommunityId = null;
			    					if(items[i].getHomeCommunityID() != null && items[i].getHomeCommunityID().length()!=0){
			    						HomeCommunityId = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "HomeCommunityId");
			    						HomeCommunityId.setTextContent(items[i].getHomeCommunityID());
			    					}
			    					// Adds this instance as another DocumentRequest under the
			    					// series that already exists.
			    					Element document =  createDocument(RetrieveImagingDocumentSetRequest, HomeCommunityId, items[i].getRepository(), items[i].getInstance());
			    					((Element)series.item(z)).appendChild(document);
					        	    	 
			    				}
			    			}
					        // No series with this UID exists under the study, so a new series
					        // holding this instance is added to it.
					        if (!series_allready_added)
					        {
					        	createFromSeries(RetrieveImagingDocumentSetRequest, items[i], ((Element)studies.item(x)));
					        }
			    		}
			    	}
			    }
			    // No study matched, so a new study, series and document chain is appended to the
			    // root.
			    if (!study_allready_added)
			    	createFromStudy(RetrieveImagingDocumentSetRequest, root, items[i]);
		    }
			
	    }
        
        // Transfer syntaxes come from the first item only and apply to the whole request; items
        // must be non-empty here.
        Element TransferSyntaxUIDList = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:TransferSyntaxUIDList");
        if (items[0].getTransferSyntaxes() !=null && items[0].getTransferSyntaxes().length!=0)
        {
        	for (int i =0; i<items[0].getTransferSyntaxes().length; i++)
        	{
        		Element TransferSyntaxUID = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:TransferSyntaxUID");
		        TransferSyntaxUID.setTextContent(items[0].getTransferSyntaxes()[i]);
		        TransferSyntaxUIDList.appendChild(TransferSyntaxUID);
        	}
        }else
        {
        	// If the first item lists none, two fixed transfer syntax UIDs are used, in this
        	// order.
        	Element ImplicitVRLittleEndian = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:TransferSyntaxUID");
	        ImplicitVRLittleEndian.setTextContent("1.2.840.10008.1.2");
	        TransferSyntaxUIDList.appendChild(ImplicitVRLittleEndian);
	        Element ExplicitVRLittleEndian = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:TransferSyntaxUID");
	        ExplicitVRLittleEndian.setTextContent("1.2.840.10008.1.2.1");
	        TransferSyntaxUIDList.appendChild(ExplicitVRLittleEndian);
        }
        // Appended after every StudyRequest, so the list is always the root's last child.
        root.appendChild(TransferSyntaxUIDList);
        
		return RetrieveImagingDocumentSetRequest;
	}
	
	private void createFromStudy(Document RetrieveImagingDocumentSetRequest, Element root, DicomSet item)
	{
		// Builds a study holding one series holding one document, then attaches the study to the
		// root.
		Element study = createStudy(RetrieveImagingDocumentSetRequest, item.getStudy());
		Element series = createSeries(RetrieveImagingDocumentSetRequest, item.getSeries());
		
		Element HomeCommunityId = null;
        if(item.getHomeCommunityID() != null && item.getHomeCommunityID().length()!=0){
		HomeCommunityId = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:HomeCommunityId");
		HomeCommunityId.setTextContent(item.getHomeCommunityID());
        }
		
		Element document =  createDocument(RetrieveImagingDocumentSetRequest, HomeCommunityId, item.getRepository(), item.getInstance());
  	    
  	    series.appendChild(document);
		study.appendChild(series);
	    root.appendChild(study);
	}
	
	private void createFromSeries(Document RetrieveImagingDocumentSetRequest, DicomSet item, Element study)
	{
		// Adds a new series holding one document to an existing study, used when the study matched
		// but the series did not.
		Element series = createSeries(RetrieveImagingDocumentSetRequest, item.getSeries());
		Element HomeCommunityId = null;
		if(item.getHomeCommunityID() != null && item.getHomeCommunityID().length()!=0){
		HomeCommunityId = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:HomeCommunityId");
		HomeCommunityId.setTextContent(item.getHomeCommunityID());
        }
		Element document =  createDocument(RetrieveImagingDocumentSetRequest, HomeCommunityId, item.getRepository(), item.getInstance());
		series.appendChild(document);
	    study.appendChild(series);
	}
	
	private Element createStudy(Document RetrieveImagingDocumentSetRequest, String study)
	{
		Element StudyRequest = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:StudyRequest");
	    // A plain, non-namespaced attribute; the grouping loop reads it back by the same name.
	    StudyRequest.setAttribute("studyInstanceUID", study);
	    return StudyRequest;
	}
	
	private Element createSeries(Document RetrieveImagingDocumentSetRequest, String series)
	{
		Element SeriesRequest = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:SeriesRequest");
	    // Read back as seriesInstanceUID by the series matching loop.
	    SeriesRequest.setAttribute("seriesInstanceUID", series);
	    return SeriesRequest;
	}
	
	private Element createDocument(Document RetrieveImagingDocumentSetRequest, Element HomeCommunityId, String repositoryUID, String documentUID)
	{
		// Children are appended in a fixed order: the optional HomeCommunityId, then
		// RepositoryUniqueId, then DocumentUniqueId. The HomeCommunityId passed in becomes a child
		// here, so each call needs its own element. The imaging request also uses these xdsb
		// elements for each instance.
		Element DocumentRequest = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:DocumentRequest");
		Element RepositoryUniqueId = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:RepositoryUniqueId");
	    Element DocumentUniqueId = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:DocumentUniqueId");
	    RepositoryUniqueId.setTextContent(repositoryUID);
	    DocumentUniqueId.setTextContent(documentUID);
	    
	    if (HomeCommunityId != null){
			DocumentRequest.appendChild(HomeCommunityId);
        }
	    DocumentRequest.appendChild(RepositoryUniqueId);
	    DocumentRequest.appendChild(DocumentUniqueId);
	    return DocumentRequest;
	}


}
