package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the association part of GetSubmissionSetAndContents: the HasMember associations between
 * the objects found before (submission set to document or folder, folder to document), from them
 * to a HasMember association, and the HasMember associations that the found objects hold as
 * members (a folder membership submitted with the set). Results are associations (ASSOC_RT).
 */
public class GetSubmissionSetAndContents_Assocs extends AbstractQuery {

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
	 * ids holds the submission set, documents and folders found so far. With none, no statement
	 * is built.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(HashMap<String, String> ids,Document dom) throws Exception {
		if (ids == null || ids.size() == 0) {
			ident.getStl().debug("GetSubmissionSetAndContents_Assocs no objects found -> no associations.");
			return;
		}
		String hasMember = "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";
		String [] idsV = new String [] { "IN", "("+String.join(",", ids.keySet())+")" };

		// Values are bound in the order of their placeholders in the text.
		String sql = "SELECT * FROM Association WHERE associationType "+_setParams(hasMember)+" AND ( "
				+" ((sourceObject "+_setParamsMultiValues(idsV, "sourceObject")+") "
				+" AND ((targetObject "+_setParamsMultiValues(idsV, "targetObject")+") "
				+" OR targetObject IN (SELECT a2.id FROM Association a2 WHERE a2.associationType "+_setParams(hasMember)+"))) "
				+" OR id IN (SELECT a3.targetObject FROM Association a3 WHERE a3.associationType "+_setParams(hasMember)
				+" AND (a3.sourceObject "+_setParamsMultiValues(idsV, "a3.sourceObject")+")) ) ";
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
