/*
 * Builds one prepared SQL statement selecting the ids of RegistryPackage rows that a submission
 * set reaches through a HasMember association. The set is given by the EntryUUID parameter or,
 * when only UniqueId is present, by the ids of every RegistryPackage element in the results
 * document. Only _parse(Document) builds a statement; the other parse overloads throw.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetSubmissionSetAndContents_Folds extends AbstractQuery {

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
		if (EntryUUID == null && UniqueId == null) {
			throw new Exception("Missing Paramater EntryUUID OR UniqueId, one of are required!");
		}

		sqlStmt = new PrepareSQLData[1];
		String sql = "";
		// EntryUUID wins when both are set. The association type goes through _setParams before
		// EntryUUID, so bind values follow the placeholders left to right.
		if (EntryUUID != null) {
			sql = "SELECT fol.id FROM RegistryPackage fol, Association a WHERE  a.associationType "+ _setParams("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember")+" AND  a.sourceObject "+_setParams(EntryUUID)+"  AND  a.targetObject = fol.id ";
		} else if (UniqueId != null) {
			// Unlike the document query, no folder filter is applied. Example: elements P1 and P2
			// give IN (?,?) with P1 and P2 bound, followed by the HasMember value for
			// associationType = ?.
			String subsids = new String();
			NodeList list = results.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","RegistryPackage");
			for (int i=0;i<list.getLength();i++) {
				Element el = (Element)list.item(i);
				String id = el.getAttribute("id");
				subsids = subsids.concat(subsids.length() == 0 ? "?" : ",?");
				prepareStmtQueryParamsL.add(id);
			}
			// The ids form a comma-separated IN list; no packages gives an empty literal, so the
			// statement stays valid and finds nothing.
			if (subsids.length()== 0) { subsids = "''"; }
			sql = "SELECT fol.id FROM RegistryPackage fol, Association a WHERE  a.sourceObject IN ("+subsids+") AND  a.associationType = ? AND  a.targetObject = fol.id ";
			prepareStmtQueryParamsL.add("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember");
		}
	    // The bind list is read only once the SQL string is complete.
	    sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
