package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the association part of GetDocumentsAndAssociations: every association that has one of
 * the documents found before as source or target. Results are associations (ASSOC_RT).
 */
public class GetDocumentsAndAssociations_Assocs extends AbstractQuery {

	protected static final List<String> ALLOWED_ASSOC_STATUS = Arrays.asList(
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved",
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated",
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Submitted");

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_init()
	 */
	protected void _init() {
		isAssoc = true;
	}

	public int getResultType() {
		return ASSOC_RT;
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
	protected void _parse(Document results) throws Exception {
		throw new Exception("Not implemented ! _parse (Document) !!");
	}

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parseXpath
	 */
	protected void _parseXpath(Element dom) throws Exception {
		throw new Exception("Not implemented ! _parseXpath (Element) !!");
	}

	/**
	 * ids holds the objects found so far (the documents). With none, no statement is built.
	 * $XDSAssociationStatus filters the status when given.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(HashMap<String, String> ids,Document dom) throws Exception {
		if (ids == null || ids.size() == 0) {
			ident.getStl().debug("GetDocumentsAndAssociations_Assocs no documents found -> no associations.");
			return;
		}
		String [] AssocStatus = getMatchingAndValue("$XDSAssociationStatus");
		String [] idsV = new String [] { "IN", "("+String.join(",", ids.keySet())+")" };

		String sql = "SELECT * FROM Association WHERE ((sourceObject "+_setParamsMultiValues(idsV, "sourceObject")+") OR (targetObject "+_setParamsMultiValues(idsV, "targetObject")+")) ";
		if (AssocStatus != null) {
			sql = sql.concat(" AND status "+_setParams(_filterStatus(AssocStatus, ALLOWED_ASSOC_STATUS))+" ");
		}
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
