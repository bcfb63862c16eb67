/*
 * Builds the one SQL statement of a stored query that finds the registry packages holding a given
 * document through a HasMember association, where the package also carries a classification with a
 * fixed node. The document is named by entry UUID or by unique id, and an optional association
 * status narrows the association. Each _setParams call adds its values to the query parameters, so
 * the SQL text and its parameter list grow together and must be built in the same order.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * GetFoldersForDocument: the folders that hold the given document (entry UUID or unique id)
 * through a HasMember association. Results are registry packages (REGISTRY_PACKAGE_RT).
 */
public class GetFoldersForDocument extends AbstractQuery {

	/**
	 * Handed to _filterStatus together with the requested association statuses.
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
	 * The entry UUID wins when both are given; the unique id is resolved in a sub-select.
	 * $XDSAssociationStatus filters the HasMember association when given.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		// A null result means the parameter was not given, and the checks below rely on that.
		String [] EntryUUID = getMatchingAndValue("$XDSDocumentEntryEntryUUID");
		String [] UniqueId = getMatchingAndValue("$XDSDocumentEntryUniqueId");
		String [] AssocStatus = getMatchingAndValue("$XDSAssociationStatus");

		// At least one identifier is needed. When both are given, the entry UUID is used and the
		// unique id is ignored.
		if (EntryUUID == null && UniqueId == null) {
			throw new Exception("Missing Paramater $XDSDocumentEntryEntryUUID OR $XDSDocumentEntryUniqueId, one of are required!");
		}

		// Placeholders are bound in text order: the classification node, then the association
		// type, then the document condition, and last the status.
		String sql = "SELECT DISTINCT rp.* FROM RegistryPackage rp, Classification folCl, Association a "
				+" WHERE folCl.classifiedObject = rp.id AND folCl.classificationNode "+_setParams("urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2")
				+" AND a.sourceObject = rp.id AND a.associationType "+_setParams("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember")+" ";
		if (EntryUUID != null) {
			sql = sql.concat(" AND a.targetObject "+_setParams(EntryUUID)+" ");
		} else {
			// The unique id becomes the document's id through a sub-select over ExternalIdentifier
			// with a fixed identification scheme.
			sql = sql.concat(" AND a.targetObject IN (SELECT uniqId.registryObject FROM ExternalIdentifier uniqId WHERE uniqId.identificationScheme "
					+_setParams("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab")+" AND uniqId.value "+_setParams(UniqueId)+") ");
		}
		if (AssocStatus != null) {
			sql = sql.concat(" AND a.status "+_setParams(_filterStatus(AssocStatus, ALLOWED_ASSOC_STATUS))+" ");
		}
		sqlStmt = new PrepareSQLData[1];
		// This must come after every _setParams call above, so that the parameter list holds all
		// the values of the text.
		sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
