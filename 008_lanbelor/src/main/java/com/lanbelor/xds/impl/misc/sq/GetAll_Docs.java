/*
 * Turns the request parameters into one prepared SQL statement that lists a patient's document
 * entries. _parse(Document) reads each parameter through getMatchingAndValue and rejects a request
 * without patient id or status. It then appends the conditions to the inherited sqlWhere, with
 * _createCode adding the code filters, and stores the assembled text with the collected bind
 * values in sqlStmt. setParameters has to run before _parse, since _parse takes every value from
 * the parameters.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the document-entry part of GetAll: the documents of the patient ($patientId) with the
 * required status, optionally filtered by format code, confidentiality code and type. Results are
 * documents (DOCUMENT_RT).
 */
public class GetAll_Docs extends AbstractQuery {

	/**
	 * Scheme an ExternalIdentifier row must carry to count as the document's patient id; it is
	 * bound as a value, not written into the SQL text.
	 */
	protected static final String PATIENT_ID_SCHEME = "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427";
	/**
	 * Statuses handed to _filterStatus together with the requested $XDSDocumentEntryStatus values;
	 * unlike the association queries, Submitted is not among them.
	 */
	protected static final List<String> ALLOWED_STATUS = Arrays.asList(
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved",
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");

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
	 * Without $XDSDocumentEntryType only stable documents are matched.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		String [] PatientId = getMatchingAndValue("$patientId");
		String [] Status = getMatchingAndValue("$XDSDocumentEntryStatus");
		String [] FormatCode = getMatchingAndValue("$XDSDocumentEntryFormatCode");
		String [] FormatCodeScheme = getMatchingAndValue("$XDSDocumentEntryFormatCodeScheme");
		String [] ConfidentialityCode = getMatchingAndValue("$XDSDocumentEntryConfidentialityCode");
		String [] ConfidentialityCodeScheme = getMatchingAndValue("$XDSDocumentEntryConfidentialityCodeScheme");
		String [] DocType = getMatchingAndValue("$XDSDocumentEntryType");

		// Both checks run before anything is appended, so a rejected request leaves sqlWhere and
		// the bound values untouched.
		if (PatientId == null) {
			throw new Exception("Missing Paramater $patientId, it is required!");
		}
		if (Status == null) {
			throw new Exception("Missing Paramater $XDSDocumentEntryStatus, it is required!");
		}
		// The default has the same shape as a parsed parameter, with the operator first and the
		// value text second, so it passes through _setParams like a requested type.
		if (DocType == null) {
			DocType = new String [] { "=", "'urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'" };
		}
		checkCodeAndScheme(FormatCode, FormatCodeScheme, "$XDSDocumentEntryFormatCode");
		checkCodeAndScheme(ConfidentialityCode, ConfidentialityCodeScheme, "$XDSDocumentEntryConfidentialityCode");

		// sqlFrom is placed straight after patId, so anything added to it must start with a comma;
		// the final text is sql, then sqlFrom, then sqlWhere.
		String sql = "SELECT DISTINCT doc.* FROM ExtrinsicObject doc, ExternalIdentifier patId ";
		// Java evaluates the concatenation left to right, so the scheme is registered before the
		// patient id, in the same order as their placeholders.
		sqlWhere.append(" WHERE patId.registryObject = doc.id AND patId.identificationScheme "+_setParams(PATIENT_ID_SCHEME)+" AND patId.value "+_setParams(PatientId)+" ");
		sqlWhere.append(" AND doc.status "+_setParams(_filterStatus(Status, ALLOWED_STATUS))+" ");
		sqlWhere.append(" AND doc.objectType "+_setParams(DocType)+" ");
		// When _removeSchemeQuery() is true the scheme is passed as null and the code is matched
		// under any scheme; checkCodeAndScheme has already checked the pair either way.
		if (FormatCode != null) {
			_createCode(FormatCode, "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", "formCode", _removeSchemeQuery() ? null : FormatCodeScheme, "formCode_sl", "doc");
		}
		if (ConfidentialityCode != null) {
			_createCode(ConfidentialityCode, "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", "confCode", _removeSchemeQuery() ? null : ConfidentialityCodeScheme, "confCode_sl", "doc");
		}

		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql+sqlFrom.toString()+sqlWhere.toString(), getPrepareStmtQueryParamsList());
	}

}
