/*
 * Builds one prepared SQL statement returning id and status of HasMember associations whose target
 * matches the $uuid parameter and whose source is a submission set. Source ids come from the
 * RegistryPackage elements of the results document or, when results is null, from an inline
 * subquery over classified RegistryPackage rows. If neither gives a source, no statement is built.
 * Only _parse(Document) builds a statement; the other overloads throw.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetSubmissionSets_Assocs extends AbstractQuery {

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_init()
	 */
	protected void _init() {
		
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
		StringBuffer sourceS = new StringBuffer();
		// RegistrySQ's fast path passes no results: the submission sets are selected as in GetSubmissionSets.
		if (results == null) {
			sourceS.append("SELECT ss.id FROM RegistryPackage ss, Classification c WHERE c.classifiedObject = ss.id AND c.classificationNode "
					+_setParams("urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd"));
		}
		NodeList list = results == null ? null : results.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","RegistryPackage");
		// Each element adds one placeholder and its id; the comma is added only between items, so
		// three packages give ?,?,?.
		for (int i=0;list!=null && i<list.getLength();i++) {
			Element el = (Element)list.item(i);
			sourceS.append("?");
			prepareStmtQueryParamsL.add(el.getAttribute("id"));
			if (i+1 < list.getLength()) sourceS.append(",");
		}

		// A non-null results document with no RegistryPackage elements leaves sourceS empty; the
		// method then logs and returns without assigning sqlStmt.
		if (sourceS.length() < 1) {
			ident.getStl().debug("GetSubmissionSets_Assocs no SubmissionSets found with ("+uuid[1]+")!");
			return;
		}
		String mysql = "";
		// Bind values follow placeholder order: the source ids or classification node, then the
		// association type, then uuid.
		mysql = "SELECT id, status FROM Association WHERE  sourceObject IN ("+sourceS.toString()+") and  associationType  "+_setParams("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember")+" and targetObject "+_setParams(uuid)+" ";
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(mysql, getPrepareStmtQueryParamsList());

	}

}
