/*
 * Builds one prepared SQL statement for the documents held by a folder, optionally narrowed by
 * association status, object type, format code and confidentiality code. _parse(Document) reads
 * all parameters first, applies a default object type and rejects a request naming no folder. It
 * then writes the join through the inherited sqlFrom and sqlWhere builders and stores sql, sqlFrom
 * and sqlWhere, joined in that order, with the collected bind values in sqlStmt. No patient id is
 * needed here, because the folder alone picks the documents.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the document-entry part of the folder contents query: the documents the folder holds
 * through HasMember associations. Results are documents (DOCUMENT_RT).
 */
public class GetFolderAndContents_Docs extends AbstractQuery {

	/**
	 * Statuses accepted for the HasMember association, not for the documents; unlike the
	 * document-status lists, Submitted is included.
	 */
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
	 * The folder is given by entry UUID or, through a sub-select, by unique id; the entry UUID
	 * wins when both are given. Without $XDSDocumentEntryType only stable documents are matched.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		String [] EntryUUID = getMatchingAndValue("$XDSFolderEntryUUID");
		String [] UniqueId = getMatchingAndValue("$XDSFolderUniqueId");
		String [] FormatCode = getMatchingAndValue("$XDSDocumentEntryFormatCode");
		String [] FormatCodeScheme = getMatchingAndValue("$XDSDocumentEntryFormatCodeScheme");
		String [] ConfidentialityCode = getMatchingAndValue("$XDSDocumentEntryConfidentialityCode");
		String [] ConfidentialityCodeScheme = getMatchingAndValue("$XDSDocumentEntryConfidentialityCodeScheme");
		String [] AssocStatus = getMatchingAndValue("$XDSAssociationStatus");
		String [] DocType = getMatchingAndValue("$XDSDocumentEntryType");
		// The default is applied before the folder check, and it has the operator-then-value shape
		// that _setParams takes.
		if (DocType == null) {
			DocType = new String [] { "=", "'urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'" };
		}

		// Either folder parameter is enough; the code checks run only after this, so a request
		// with no folder fails on this message first.
		if (EntryUUID == null && UniqueId == null) {
			throw new Exception("Missing Paramater $XDSFolderEntryUUID OR $XDSFolderUniqueId, one of are required!");
		}
		checkCodeAndScheme(ConfidentialityCode,ConfidentialityCodeScheme,"$XDSDocumentEntryConfidentialityCode");
		checkCodeAndScheme(FormatCode,FormatCodeScheme,"$XDSDocumentEntryFormatCode");

		// The association conditions open the WHERE clause, so the filters below start with AND.
		String sql = "SELECT DISTINCT doc.* FROM ExtrinsicObject doc ";
		// sqlFrom is appended directly after doc, so the leading comma is required; any table
		// added later by _createCode follows this one.
		sqlFrom.append(",Association a ");
		// The HasMember type is bound first because it is the first placeholder in sqlWhere;
		// a.targetObject = doc.id ties each association to the document it points at.
		sqlWhere.append(" WHERE a.associationType "+_setParams("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember")+" AND a.targetObject = doc.id ");
		if (EntryUUID != null) {
			sqlWhere.append(" AND a.sourceObject "+_setParams(EntryUUID)+" ");
		} else {
			// The sub-select turns the folder unique id into the folder's registry object id,
			// binding the scheme before the requested value.
			sqlWhere.append(" AND a.sourceObject IN (SELECT uniqId.registryObject FROM ExternalIdentifier uniqId WHERE uniqId.identificationScheme "
					+_setParams("urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a")+" AND uniqId.value "+_setParams(UniqueId)+") ");
		}
		// Without $XDSAssociationStatus the associations are taken whatever their status.
		if (AssocStatus != null) {
			sqlWhere.append(" AND a.status "+_setParams(_filterStatus(AssocStatus, ALLOWED_ASSOC_STATUS))+" ");
		}
		sqlWhere.append(" AND doc.objectType "+_setParams(DocType)+" ");
		// Passing null as the scheme when _removeSchemeQuery() is true matches the code under any
		// scheme; "doc" is the alias the code joins attach to.
		if (FormatCode != null) {
			_createCode(FormatCode,"urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", "formCode",_removeSchemeQuery() ? null : FormatCodeScheme,"formCode_sl","doc");
		}
		if (ConfidentialityCode != null) {
			_createCode(ConfidentialityCode,"urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", "confCode",_removeSchemeQuery() ? null : ConfidentialityCodeScheme,"confCode_sl","doc");
		}

		sqlStmt = new PrepareSQLData[1];
		// The FROM additions must sit between the SELECT and the WHERE text, which is why the
		// three parts are joined in this order.
		sqlStmt[0] = new PrepareSQLData(sql+sqlFrom.toString()+sqlWhere.toString(), getPrepareStmtQueryParamsList());
	}

}
