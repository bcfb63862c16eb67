package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * GetAssociations: the associations that have one of the given objects ($uuid) as source or
 * target. An association query (isAssoc), so it runs with the ids of the results, which it does
 * not need. Results are associations (ASSOC_RT).
 */
public class GetAssociations extends AbstractQuery {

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
	 * $uuid is required; $XDSAssociationStatus filters the status when given.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(HashMap<String, String> ids,Document dom) throws Exception {
		String [] uuid = getMatchingAndValue("$uuid");
		String [] AssocStatus = getMatchingAndValue("$XDSAssociationStatus");
		if (uuid == null) {
			throw new Exception("Missing Paramater $uuid, it is required!");
		}
		// The source list precedes the target list in the text, so its values are bound first.
		String sql = "SELECT * FROM Association WHERE ((sourceObject "+_setParamsMultiValues(uuid, "sourceObject")+") OR (targetObject "+_setParamsMultiValues(uuid, "targetObject")+")) ";
		if (AssocStatus != null) {
			sql = sql.concat(" AND status "+_setParams(_filterStatus(AssocStatus, ALLOWED_ASSOC_STATUS))+" ");
		}
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
