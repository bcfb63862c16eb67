/*
 * Builds one prepared SQL statement returning the id of the submission set RegistryPackage itself,
 * found either directly by its EntryUUID or by its UniqueId through an ExternalIdentifier row. The
 * results document is not read, and the two other parse overloads throw.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetSubmissionSetAndContents_Subs extends AbstractQuery {

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_init()
	 */
	protected void _init() {
		
	}

	public int getResultType() {
		return REGISTRY_PACKAGE_RT;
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
		String [] EntryUUID = getMatchingAndValue("$XDSSubmissionSetEntryUUID");
		String [] UniqueId = getMatchingAndValue("$XDSSubmissionSetUniqueId");

		// One identifier is required; EntryUUID is used when both are present.
		if (EntryUUID == null && UniqueId == null) {
			throw new Exception("Missing Paramater EntryUUID OR UniqueId, one of are required!");
		}

		sqlStmt = new PrepareSQLData[1];
		String sql = "";
		if (EntryUUID != null) {
			sql = "SELECT ss.id FROM RegistryPackage ss\tWHERE  ss.id "+_setParams(EntryUUID)+" ";
		} else if (UniqueId != null) {
			// Matches ExternalIdentifier rows attached to the package whose identificationScheme
			// equals a fixed UUID and whose value matches UniqueId. The scheme's _setParams call
			// comes first, matching its placeholder position.
			sql = "SELECT ss.id FROM RegistryPackage ss,ExternalIdentifier uniqId WHERE  uniqId.registryobject = ss.id AND uniqId.identificationScheme   "+_setParams("urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8")+" AND  uniqId.value "+_setParams(UniqueId)+" ";
		}
	    sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
