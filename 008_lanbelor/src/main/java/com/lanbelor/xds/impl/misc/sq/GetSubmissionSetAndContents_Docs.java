/*
 * Builds one prepared SQL statement that selects the ids of ExtrinsicObject rows linked to a
 * submission set by a HasMember association, narrowed by optional format code, confidentiality
 * code and object type filters. Only _parse(Document) builds a statement; the other two parse
 * overloads throw. SQL text collects in the inherited sqlFrom and sqlWhere buffers while bind
 * values go to prepareStmtQueryParamsL, so values must be added in the same order as their
 * placeholders appear.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetSubmissionSetAndContents_Docs extends AbstractQuery {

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
		throw new Exception("Not implemented ! _parse (Element) !!");
	}

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parseXpath
	 */
	protected void _parseXpath(Element dom) throws Exception {
		throw new Exception("Not implemented ! _parseXpath (HashMap) !!");

	}

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		// Each lookup yields null when the parameter is absent, which the null checks below rely
		// on.
		String [] EntryUUID = getMatchingAndValue("$XDSSubmissionSetEntryUUID");
		String [] UniqueId = getMatchingAndValue("$XDSSubmissionSetUniqueId");
		String [] FormatCode = getMatchingAndValue("$XDSDocumentEntryFormatCode");
		String [] FormatCodeScheme = getMatchingAndValue("$XDSDocumentEntryFormatCodeScheme");
		String [] ConfidentialityCode = getMatchingAndValue("$XDSDocumentEntryConfidentialityCode");
		String [] ConfidentialityCodeScheme = getMatchingAndValue("$XDSDocumentEntryConfidentialityCodeScheme");
		String [] DocType = getMatchingAndValue("$XDSDocumentEntryType");
		// With no type filter given, a fixed object type is used, so DocType is never null below
		// and the objectType clause is always added.
		if (DocType == null) {
			DocType = new String [] { "=", "'urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'" };
		}
		
		if (EntryUUID == null && UniqueId == null) {
			throw new Exception("Missing Paramater EntryUUID OR UniqueId, one of are required!");
		}
		checkCodeAndScheme(ConfidentialityCode,ConfidentialityCodeScheme,"$XDSDocumentEntryConfidentialityCode");
		checkCodeAndScheme(FormatCode,FormatCodeScheme,"$XDSDocumentEntryFormatCode");
		String sql = "SELECT doc.id FROM ExtrinsicObject doc ";
		// EntryUUID wins when both identifiers are present. The HasMember value is added after
		// _setParams(EntryUUID), so it follows the sourceObject values, as its placeholder does.
		if (EntryUUID != null) {
			sqlFrom.append(",Association a ");
			sqlWhere.append(" WHERE a.sourceObject "+_setParams(EntryUUID)+"   and a.associationType = ? AND a.targetObject = doc.id ");
			prepareStmtQueryParamsL.add("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
		} else if (UniqueId != null) {
			// For UniqueId the source ids come from the RegistryPackage elements of the results
			// document, not from the parameter; elements for which _isFolder is true are skipped.
			// Example: a set S1 and a folder F1 give IN (?) with S1 bound, then the HasMember
			// value.
			String subsids = new String();
			NodeList list = results.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","RegistryPackage");
			for (int i=0;i<list.getLength();i++) {
				Element el = (Element)list.item(i);
				String id = el.getAttribute("id");
				
				if (!_isFolder(el)) {
					subsids = subsids.concat(subsids.length() == 0 ? "?" : ",?");
					prepareStmtQueryParamsL.add(id);
				}
			}
			// The ids form a comma-separated IN list; with no ids, an empty literal keeps the SQL
			// valid and matches no source.
			if (subsids.length()== 0) { subsids = "''"; }
			sqlFrom.append(",Association a ");
			sqlWhere.append(" WHERE a.sourceObject IN ("+subsids+") AND  a.targetObject = doc.id AND  a.associationType = ? ");
			prepareStmtQueryParamsL.add("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
		}
		// Each code filter passes its own name pair (formCode/formCode_sl, confCode/confCode_sl)
		// so the two filters can be applied together on doc.
		if (FormatCode != null) {
			_createCode(FormatCode,"urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", "formCode",FormatCodeScheme,"formCode_sl","doc");
		}
		if (ConfidentialityCode != null) {
			_createCode(ConfidentialityCode,"urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", "confCode",ConfidentialityCodeScheme,"confCode_sl","doc");
		}
		if (DocType != null) {
			sqlWhere.append(" AND doc.objectType "+_setParams(DocType)+" ");
		}

	    // The bind list is read only after every clause has been appended.
	    sqlStmt = new PrepareSQLData[1];
	    sqlStmt[0] = new PrepareSQLData(sql+sqlFrom.toString()+sqlWhere.toString(), getPrepareStmtQueryParamsList());		
	}
}
