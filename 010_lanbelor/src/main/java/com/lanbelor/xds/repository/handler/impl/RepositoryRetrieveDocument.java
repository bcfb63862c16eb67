/*
 * Builds a RetrieveDocumentSetResponse for every DocumentRequest found in the XDS-b namespace.
 * Each request is checked against the local repository id, and then _fetchOneDoc wraps the stored
 * document as a SoapAttachment and adds any signature token to a shared buffer. The document is
 * placed in the response either as inline Base64 from _readBase64 or, with XOP, as an Include
 * reference, with the attachment handed back through the caller's list. After the loop the
 * collected tokens go to XdsESignature and the RegistryResponse is marked Success.
 */
package com.lanbelor.xds.repository.handler.impl;

import com.lanbelor.ets.XdsESignature;
import com.lanbelor.ets.etsi.util.ESUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.repository.handler.impl.misc.RepeatableInputDataSource;
import com.lanbelor.xds.repository.handler.impl.misc.persist.PersistenceHandler;
import com.lanbelor.xds.repository.handler.impl.misc.store.StorageFactory;
import com.lanbelor.xds.repository.handler.impl.misc.store.StoreData;
import com.lanbelor.xds.utils.base.IdentC;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RepositoryRetrieveDocument {

	
	
	private NodeList  _fetchITI_NodeList(Element md, final String key)
	{
		// Only the XDS-b namespace is searched here, with no RMD fallback as in the delete
		// handler.
		String ns="urn:ihe:iti:xds-b:2007";		
		NodeList nl=md.getElementsByTagNameNS(ns, key);
		return nl;
	}
	
	private Element  _fetchITI_Element(Element md, final String key)
	{
		NodeList nl=_fetchITI_NodeList(md,key);
		if(nl==null||nl.getLength()==0)
			return null;
		
		return (Element)nl.item(0);
	}
	
	private String _fetchITI_NodeText(Element md, final String NodeName)
	{
		Element el=_fetchITI_Element(md,NodeName);
		if(el==null)
			return null;
		if(el.getFirstChild()==null)
			return null;
		
		return el.getFirstChild().getNodeValue();
	}
	
	

	
	public Document retrieve(Element requestBody, boolean useXOP, IdentC ident, String myLocalrepositoryUniqueID, List<SoapAttachment> attachments) throws SException
	{
		Document responseDoc = null;
		String uniqueID=null;
		String repositotyUID=null;
		
		
		try
		{
			
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder=factory.newDocumentBuilder();
			responseDoc = builder.newDocument();  
			
			// The RegistryResponse is appended first, so each DocumentResponse added in the loop
			// follows it under the root.
			Element retrieveresp = responseDoc.createElementNS("urn:ihe:iti:xds-b:2007", "RetrieveDocumentSetResponse");  
			responseDoc.appendChild(retrieveresp);
			Element registryresp = responseDoc.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "rs:RegistryResponse");
			retrieveresp.appendChild(registryresp);
			
			
			
			
			boolean isIntegratedSourceRepository=StorageFactory.isIntegratedSourceRepository(ident);
		
			
			
			NodeList nl=_fetchITI_NodeList(requestBody,"DocumentRequest");
			if(nl==null||nl.getLength()==0)
			{
				throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, "Missing Element DocumentRequest", ident.buildCfgHierarchyInfo());
			}
			
			// Collects one ('uid','token') entry per signed document with no separator, e.g.
			// ('1.2','AAA')('1.3','BBB'); documents without a token add nothing.
			StringBuffer tokenSB=new StringBuffer();
			
			for(int i=0;i<nl.getLength();i++)
			{
				Element requestdoc=(Element)nl.item(i);		
				uniqueID=null;
				repositotyUID=null;
			
				
				uniqueID=_fetchITI_NodeText(requestdoc, "DocumentUniqueId");
				String homeComUID=_fetchITI_NodeText(requestdoc, "HomeCommunityId");
				repositotyUID=_fetchITI_NodeText(requestdoc, "RepositoryUniqueId");
				
				
				// Checked before logging or loading, so a null or foreign repository id stops the
				// whole request and no response document is returned.
				if(!(myLocalrepositoryUniqueID.equalsIgnoreCase(repositotyUID)))
				{
					throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId, "Wrong RepositoryUniqueId used:"+repositotyUID+" expected:"+myLocalrepositoryUniqueID+" !",ident.buildCfgHierarchyInfo());
				}
				
				
				//transaction log
				ident.getStl().addIndexText(uniqueID);
				
				SoapAttachment oneatt=_fetchOneDoc(uniqueID,  repositotyUID, isIntegratedSourceRepository, useXOP ,ident,tokenSB);
				
				
				Element respdoc = responseDoc.createElementNS("urn:ihe:iti:xds-b:2007", "DocumentResponse");
				retrieveresp.appendChild(respdoc);
				
				// HomeCommunityId is echoed only when the request carried one, while the
				// repository and document ids are always written back as received.
				if(homeComUID!=null)
				{
					Element tmp = responseDoc.createElementNS("urn:ihe:iti:xds-b:2007", "HomeCommunityId");
					tmp.setTextContent(homeComUID);
					respdoc.appendChild(tmp);
				}
				
				Element tmp = responseDoc.createElementNS("urn:ihe:iti:xds-b:2007", "RepositoryUniqueId");
				tmp.setTextContent(repositotyUID);
				respdoc.appendChild(tmp);
				
				tmp = responseDoc.createElementNS("urn:ihe:iti:xds-b:2007", "DocumentUniqueId");
				tmp.setTextContent(uniqueID);
				respdoc.appendChild(tmp);
				
				tmp = responseDoc.createElementNS("urn:ihe:iti:xds-b:2007", "mimeType");
				tmp.setTextContent(oneatt.getMimeType());
				respdoc.appendChild(tmp);
				
				tmp = responseDoc.createElementNS("urn:ihe:iti:xds-b:2007", "Document");
				
					
				
				
				if(!useXOP)
				{
					String buf=_readBase64(oneatt,ident.getStl());
					tmp.setTextContent(buf);
				}
				else
				{
					//reference the attachment through an XOP include
					Element xope = responseDoc.createElementNS("http://www.w3.org/2004/08/xop/include", "nsI:Include");
                    String cid = oneatt.getContentID();
                    // Angle brackets are stripped to form the cid: URI, so a content id <a1@host>
                    // becomes cid:a1@host.
                    cid=cid.replace("<", "");
                    cid=cid.replace(">", "");
                    xope.setAttribute("href", "cid:"+cid);
                    tmp.appendChild(xope);
                    // The caller receives the binary content through this list rather than through
                    // the returned document.
                    attachments.add(oneatt);
				}
				
				respdoc.appendChild(tmp);
			}	
			
			//Add XDS ESign
			XdsESignature ets=new XdsESignature(ident.getStl());
			ets.appendRetrieveResponseXmlWithResponseSlotList(responseDoc, tokenSB, XdsDoc.T_TsTokenInfo.getId(), false);
			 	
						
			// Success is set only after every document and the signature data have been added; any
			// exception discards the built document.
			registryresp.setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success");
			
			
			
			
		}
		catch(Exception e)
		{
			// Failures such as a missing document from _fetchOneDoc are reported as the generic
			// repository error, keeping the original message and cause.
			throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, e.getMessage(),ident.buildCfgHierarchyInfo(), e);
		}
		
		return responseDoc;
	}
	
	
		
	private String _readBase64(SoapAttachment oneatt, STL stl) throws Exception
	{
		InputStream in=null;
		
			try {
		
			ByteArrayOutputStream buftmp=new ByteArrayOutputStream();
		
		
			// The whole content is buffered in memory in reads of up to 8024 bytes before
			// encoding, so the Base64 text is about four thirds of the document size.
			byte tmp[] =new byte[8024];
				
				int len=0;
				
				in=oneatt.getAttachment().getInputStream();
				
				while((len = in.read(tmp)) != -1) 
				{
					buftmp.write(tmp,0,len);
				}
			
				in.close();
			
				byte buf[] = buftmp.toByteArray();
				
				return DatatypeConverter.printBase64Binary(buf);
		}
		finally {
			// Closes the stream when reading fails; a close error is only logged, so it does not
			// replace the result or the original exception.
			try {
				if(in!=null)
					in.close();
			}
			catch(Exception e) {
				stl.error(e);
			}
			
		}
	}

	private SoapAttachment _fetchOneDoc(String uniqueID,String repositotyUID, boolean isIntegratedSourceRepository, boolean useXOP , IdentC ident,StringBuffer tokenSB) throws Exception
	{
	
		RepUriData repdata=null;

		if(!isIntegratedSourceRepository)
		{
			PersistenceHandler<?> h=PersistenceHandler.getPersistHandler(ident);
			repdata=h.fetchRepData(uniqueID, repositotyUID);
		}
		else
		{
			StoreData std=StorageFactory.createStorageHandl(ident);
			repdata=std.createIntegratedSourceRepositoryData(uniqueID, repositotyUID);
		}
		
		
		// Unlike deletion, a missing document is an error here and aborts the whole retrieval.
		if(repdata==null)
		{
			throw new Exception("Can't find Document with UID:"+uniqueID+" and RepUID:"+repositotyUID+" !");
		}
		
		ident.getStl().debug("Start loading document with uid:"+uniqueID);
		
		DataHandler datahandl=null;
		
		//make the document stream repeatable
		RepeatableInputDataSource ri=new RepeatableInputDataSource(ident,repdata);
		
		// The DataHandler takes its content from this data source whenever _readBase64 or the
		// attachment reader asks for a stream.
		datahandl=new DataHandler(ri);
		
		
		byte[] token=null;
		
		//fetch token for signature in response
		
		if(ri.hasSignature())
		{
			// A stream is opened before the signature data is read and is closed in finally even
			// if getSignatureData throws.
			InputStream in=ri.getInputStream();
			try {
				token=ri.getSignatureData();
			}
			finally {
				in.close();
			}
		}
		
		if(token!=null)
		{
			ident.getStl().debug("TOKEN for Doc with uid:"+uniqueID+" found.");
			// The token is stored in the compressed Base64 form produced by ESUtil, paired with
			// its document id.
			String tokenS=new ESUtil().writeTokenCompressedAndBase64(token, ident.getStl());
			tokenSB.append("('"+uniqueID+"','"+tokenS+"')");
		}
		else
			ident.getStl().debug("No token for Doc with uid:"+uniqueID+" found.");
		
		
		// The MIME type stored with the document data becomes the mimeType element of the
		// response.
		SoapAttachment oneatt=new SoapAttachment(datahandl,repdata.getDocmime(),uniqueID);
		
		
		return oneatt;
		
	}
	
}
