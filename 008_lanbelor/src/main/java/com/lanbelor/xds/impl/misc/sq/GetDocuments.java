package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * GetDocuments: the document entries with the given entry UUIDs, unique ids or logical ids,
 * whatever their status. Results are documents (DOCUMENT_RT).
 */
public class GetDocuments extends AbstractQuery {

	protected static final String UNIQUE_ID_SCHEME = "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";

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
	 * One of entry UUID, unique id or logical id is required; when several are given the first
	 * of that order wins. The logical id returns every version of the entry.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		String [] EntryUUID = getMatchingAndValue("$XDSDocumentEntryEntryUUID");
		String [] UniqueId = getMatchingAndValue("$XDSDocumentEntryUniqueId");
		String [] LogicalID = getMatchingAndValue("$XDSDocumentEntryLogicalID");

		if (EntryUUID == null && UniqueId == null && LogicalID == null) {
			throw new Exception("Missing Paramater $XDSDocumentEntryEntryUUID OR $XDSDocumentEntryUniqueId, one of are required!");
		}

		String sql = "";
		if (EntryUUID != null) {
			sql = "SELECT doc.* FROM ExtrinsicObject doc WHERE (doc.id "+_setParamsMultiValues(EntryUUID, "doc.id")+") ";
		} else if (UniqueId != null) {
			// The scheme placeholder precedes the values, so it is bound first.
			sql = "SELECT doc.* FROM ExtrinsicObject doc, ExternalIdentifier uniqId WHERE uniqId.registryObject = doc.id AND uniqId.identificationScheme "+_setParams(UNIQUE_ID_SCHEME)+" AND (uniqId.value "+_setParamsMultiValues(UniqueId, "uniqId.value")+") ";
		} else {
			sql = "SELECT doc.* FROM ExtrinsicObject doc WHERE (doc.lid "+_setParamsMultiValues(LogicalID, "doc.lid")+") ";
		}
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
