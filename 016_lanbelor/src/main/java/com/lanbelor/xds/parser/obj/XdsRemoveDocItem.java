/*
 * Holds the repository and document unique ids taken from one DocumentRequest element, and keeps
 * the element itself for later use. The constructor checks both ids and throws SException when one
 * is duplicated or absent. Any instance that gets built therefore has non-null, non-blank ids.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsRemoveDocItem {

	private String repoUid = null;
	private String docUid  = null;
	private Element xml    = null;
	
	// reads exactly one RepositoryUniqueId and one DocumentUniqueId (urn:ihe:iti:xds-b:2007) from a DocumentRequest element
	public XdsRemoveDocItem( Element documentRequest, STL stl ) throws SException{
		xml = documentRequest;
		
		// getElementsByTagNameNS searches all descendants, not only direct children, so a nested
		// id also counts toward the limit of one.
		NodeList nl = documentRequest.getElementsByTagNameNS( "urn:ihe:iti:xds-b:2007", "RepositoryUniqueId" );
		int len = nl.getLength();
		if ( len > 1 ) {
			throw new SException( SExceptionInfoXDS.MultipleRepositoryUniqueIDsInDocumentRequest, "found " + len + " RepositoryUniqueIDs", stl.getActPart().getIdent().toString() );
		}
		if ( len == 1 ) {
			repoUid = nl.item( 0 ).getTextContent();
			// Whitespace-only text counts as missing; non-blank text is kept untrimmed, so " 1.2.3
			// " keeps its spaces.
			if ( repoUid.trim().length() == 0 ) {
				repoUid = null;
			}
		}
		// Covers both no matching element and a blank value.
		if ( repoUid == null ) {
			throw new SException( SExceptionInfoXDS.MissingRepositoryUid, "XdsRemoveDocItem" );
		}
		
		
		// The document id is checked the same way as the repository id, and only after that id has
		// passed.
		nl = documentRequest.getElementsByTagNameNS( "urn:ihe:iti:xds-b:2007", "DocumentUniqueId" );
		len = nl.getLength();
		if ( len > 1 ) {
			throw new SException( SExceptionInfoXDS.MultipleDocumentUniqueIDsInDocumentRequest, "found " + len + " DocumentUniqueIDs", stl.getActPart().getIdent().toString() );
		}
		if ( len == 1 ) {
			docUid = nl.item( 0 ).getTextContent();
			if ( docUid.trim().length() == 0 ) {
				docUid = null;
			}
		}
		if ( docUid == null ) {
			throw new SException( SExceptionInfoXDS.MissingDocumentUniqueIDInDocumentRequest, stl.getActPart().getIdent().toString() );
		}
	}
	
	

	public String repoUid(){
		return repoUid;
	}
	public String docUid(){
		return docUid;
	}
	public Element xmlRef(){
		return xml;
	}
}
