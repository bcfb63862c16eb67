package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Finds the submission sets that hold the given object as a HasMember target.
 */
public class GetSubmissionSets extends AbstractQuery {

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
		String [] uuid = getMatchingAndValue("$uuid");
	    sqlStmt = new PrepareSQLData[1];
		// The Classification join keeps only packages classified with this node. DISTINCT drops
		// duplicate rows when a set matches through several classification or association rows.
		// ss.status as the second column: RegistrySQ's fast path reads id and status by position.
		String sql = " SELECT DISTINCT ss.id, ss.status FROM RegistryPackage ss, Classification c, Association a  where "
			+"c.classifiedObject = ss.id AND  c.classificationNode "+_setParams("urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd")+" AND  a.sourceObject = ss.id AND  a.associationType "+_setParams("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember")+" AND  a.targetObject "+_setParams(uuid)+" ";
	    sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
