package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the association part of FindDocumentsBySubmission: the HasMember associations between
 * the submission sets and documents found before. Results are associations (ASSOC_RT).
 */
public class FindDocumentsBySubmission_Assocs extends AbstractQuery {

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
	 * ids holds the submission sets and documents found so far. With none, no statement is built.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(HashMap<String, String> ids,Document dom) throws Exception {
		if (ids == null || ids.size() == 0) {
			ident.getStl().debug("FindDocumentsBySubmission_Assocs no objects found -> no associations.");
			return;
		}
		String [] idsV = new String [] { "IN", "("+String.join(",", ids.keySet())+")" };

		String sql = "SELECT * FROM Association WHERE associationType "+_setParams("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember")
				+" AND (sourceObject "+_setParamsMultiValues(idsV, "sourceObject")+") "
				+" AND (targetObject "+_setParamsMultiValues(idsV, "targetObject")+") ";
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
