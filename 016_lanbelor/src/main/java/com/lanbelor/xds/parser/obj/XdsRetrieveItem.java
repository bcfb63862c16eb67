/*
 * Extracts the home community id, repository unique id and document unique id from one
 * DocumentRequest element of the urn:ihe:iti:xds-b:2007 namespace and keeps the element itself.
 * Each id may occur at most once, and a blank value counts as absent; failures raise SException,
 * most carrying the STL's active part identity.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsRetrieveItem 
{
	private String hcID = null;
	private String repoUid = null;
	private String docUid = null;
	private Element xml = null;
	
	public XdsRetrieveItem(Element documentRequest, STL stl) throws SException
	{
		xml = documentRequest;
		
		// getElementsByTagNameNS searches all descendants, not only direct children, so a nested
		// match also counts toward the limit of one.
		NodeList nl = documentRequest.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "HomeCommunityId");
		int len = nl.getLength();
		
		if(len > 1)
			throw new SException(SExceptionInfoXDS.MultipleHomeCommunityIDsInDocumentRequest,"found "+len+" HomeCommunityIDs",stl.getActPart().getIdent().toString());
		
		if(len == 1)
		{
			hcID = nl.item(0).getTextContent();
			
			// Trimming only tests for blankness; a non-blank value is kept with its surrounding
			// whitespace.
			if(hcID.trim().length() == 0)
				hcID = null;
		}
		
		nl = documentRequest.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "RepositoryUniqueId");
		len = nl.getLength();
		
		if(len > 1)
			throw new SException(SExceptionInfoXDS.MultipleRepositoryUniqueIDsInDocumentRequest,"found "+len+" RepositoryUniqueIDs",stl.getActPart().getIdent().toString());
		if(len == 1)
		{
			repoUid = nl.item(0).getTextContent();
			
			if(repoUid.trim().length() == 0)
				repoUid = null;
		}
		
		// Checked before the document id, so a request lacking all three ids reports this error
		// rather than the missing document id.
		if(repoUid == null && hcID == null)
			throw new SException(SExceptionInfoXDS.RepositoryUniqueIDAndHCIDNullInDocumentRequest,"XdsRetrieveItem");
				
		nl = documentRequest.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "DocumentUniqueId");
		len = nl.getLength();
		
		if(len > 1)
			throw new SException(SExceptionInfoXDS.MultipleDocumentUniqueIDsInDocumentRequest,"found "+len+" DocumentUniqueIDs",stl.getActPart().getIdent().toString());
		
		if(len == 1)
		{
			docUid = nl.item(0).getTextContent();
			
			if(docUid.trim().length() == 0)
				docUid = null;
		}
		
		if(docUid == null)
			throw new SException(SExceptionInfoXDS.MissingDocumentUniqueIDInDocumentRequest,stl.getActPart().getIdent().toString());
	}

	public String hcID()
	{
		return hcID;
	}
	
	/**
	 * Replaces the value without the constructor's checks, so null or blank is accepted.
	 */
	public void hcID(String hcid)
	{
		hcID = hcid;
	}
	
	public String repoUid()
	{
		return repoUid;
	}
	
	public String docUid()
	{
		return docUid;
	}
	
	public Element xmlRef()
	{
		return xml;
	}
}
