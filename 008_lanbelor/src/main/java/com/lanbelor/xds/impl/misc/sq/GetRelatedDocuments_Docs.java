package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the document-entry part of GetRelatedDocuments: the documents linked to the given
 * document (entry UUID or unique id) by an association of one of the given types, in either
 * direction, and the given document itself when it has such a link. Results are documents
 * (DOCUMENT_RT).
 */
public class GetRelatedDocuments_Docs extends AbstractQuery {

	protected static final List<String> ALLOWED_ASSOC_STATUS = Arrays.asList(
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved",
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated",
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Submitted");

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_init()
	 */
	protected void _init() {
		
	}

	public int getResultType() {
		return DOCUMENT_RT;
	}

	public void setParameters(HashMap _h) {
		queryParams = _h;
	}

	public void setQueryID(String _id) {
		queryID = _id;
	}

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(HashMap<String, String> ids,Document dom) throws Exception {
		throw new Exception("Not implemented ! _parse (HashMap) !!");
	}

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parseXpath
	 */
	protected void _parseXpath(Element dom) throws Exception {
		throw new Exception("Not implemented ! _parseXpath (Element) !!");
	}

	/**
	 * $AssociationTypes is required, and one of entry UUID or unique id (the entry UUID wins).
	 * Without $XDSDocumentEntryType only stable documents are matched.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		String [] EntryUUID = getMatchingAndValue("$XDSDocumentEntryEntryUUID");
		String [] UniqueId = getMatchingAndValue("$XDSDocumentEntryUniqueId");
		String [] AssocTypes = getMatchingAndValue("$AssociationTypes");
		String [] AssocStatus = getMatchingAndValue("$XDSAssociationStatus");
		String [] DocType = getMatchingAndValue("$XDSDocumentEntryType");
		if (DocType == null) {
			DocType = new String [] { "=", "'urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'" };
		}
		if (EntryUUID == null && UniqueId == null) {
			throw new Exception("Missing Paramater $XDSDocumentEntryEntryUUID OR $XDSDocumentEntryUniqueId, one of are required!");
		}
		if (AssocTypes == null) {
			throw new Exception("Missing Paramater $AssociationTypes, it is required!");
		}

		// The given document appears three times, each time with its own values bound in text order.
		String sql = "SELECT DISTINCT doc.* FROM ExtrinsicObject doc, Association a WHERE a.associationType "+_setParams(AssocTypes)+" ";
		if (AssocStatus != null) {
			sql = sql.concat(" AND a.status "+_setParams(_filterStatus(AssocStatus, ALLOWED_ASSOC_STATUS))+" ");
		}
		sql = sql.concat(" AND doc.objectType "+_setParams(DocType)+" AND ( "
				+" (a.sourceObject "+_origin(EntryUUID, UniqueId)+" AND a.targetObject = doc.id) "
				+" OR (a.targetObject "+_origin(EntryUUID, UniqueId)+" AND a.sourceObject = doc.id) "
				+" OR (doc.id "+_origin(EntryUUID, UniqueId)
				+" AND ((a.sourceObject = doc.id AND a.targetObject IN (SELECT d2.id FROM ExtrinsicObject d2)) "
				+" OR (a.targetObject = doc.id AND a.sourceObject IN (SELECT d3.id FROM ExtrinsicObject d3)))) ) ");
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

	/**
	 * The condition on the given document's id ("= ?" or a sub-select on its unique id); its
	 * values are added to the parameters.
	 */
	private String _origin(String [] EntryUUID, String [] UniqueId) {
		if (EntryUUID != null) {
			return _setParams(EntryUUID);
		}
		return " IN (SELECT uniqId.registryObject FROM ExternalIdentifier uniqId WHERE uniqId.identificationScheme "
				+_setParams("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab")+" AND uniqId.value "+_setParams(UniqueId)+") ";
	}

}
