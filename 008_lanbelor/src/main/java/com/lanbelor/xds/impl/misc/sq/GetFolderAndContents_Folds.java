/*
 * Selects the folder registry package named by the request. _parse(Document) takes
 * $XDSFolderEntryUUID or $XDSFolderUniqueId and builds a self-contained statement for whichever
 * path applies. It places that statement, with its bound values, as the only element of sqlStmt.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Selects the folder itself, by entry UUID or by unique id.
 */
public class GetFolderAndContents_Folds extends AbstractQuery {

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
		throw new Exception("Not implemented ! _parse (HashMap) !!");
	}

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parseXpath
	 */
	protected void _parseXpath(Element dom) throws Exception {
		throw new Exception("Not implemented ! _parseXpath (Element) !!");
	}

	/**
	 * The entry UUID takes precedence when both are present; it only matches a package classified
	 * as folder.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		String [] EntryUUID = getMatchingAndValue("$XDSFolderEntryUUID");
		String [] UniqueId = getMatchingAndValue("$XDSFolderUniqueId");

		// A request lacking both parameters is rejected before any bind value is registered.
		if (EntryUUID == null && UniqueId == null) {
			throw new Exception("Missing Paramater $XDSFolderEntryUUID OR $XDSFolderUniqueId, one of are required!");
		}

		// Both branches below overwrite this, so the empty string is never used as the statement.
		String sql = "";
		if (EntryUUID != null) {
			// The entry-UUID path joins Classification, so a package without the folder
			// classification node does not match even if its id is given.
			sql = "SELECT rp.* FROM RegistryPackage rp, Classification folCl WHERE folCl.classifiedObject = rp.id AND folCl.classificationNode "+_setParams("urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2")+" AND rp.id "+_setParams(EntryUUID)+" ";
		} else {
			// The unique-id path has no Classification join and relies only on the identifier
			// scheme; the scheme value is bound before the requested unique id.
			sql = "SELECT rp.* FROM RegistryPackage rp, ExternalIdentifier uniqId WHERE uniqId.registryObject = rp.id AND uniqId.identificationScheme "+_setParams("urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a")+" AND uniqId.value "+_setParams(UniqueId)+" ";
		}
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
