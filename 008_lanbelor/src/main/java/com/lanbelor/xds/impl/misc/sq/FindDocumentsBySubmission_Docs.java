package com.lanbelor.xds.impl.misc.sq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the document-entry part of FindDocumentsBySubmission: the documents that the submission
 * sets found before hold through HasMember associations, with the filters of FindDocuments (the
 * patient id is optional here). Results are documents (DOCUMENT_RT).
 */
public class FindDocumentsBySubmission_Docs extends FindDocuments {

	private List<String> subsIdsL = new ArrayList<String>();

	/**
	 * The RegistrySQ path: ids holds the submission sets found before. With none, no statement is
	 * built.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(HashMap<String, String> ids,Document dom) throws Exception {
		if (ids != null) {
			subsIdsL.addAll(ids.keySet());
		}
		_parseForSubmissionSets(dom);
	}

	/**
	 * The ebXML path: the non-folder registry packages of the results are the submission sets.
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		if (results != null) {
			NodeList list = results.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0","RegistryPackage");
			for (int i=0;i<list.getLength();i++) {
				Element el = (Element)list.item(i);
				if (!_isFolder(el)) {
					subsIdsL.add(el.getAttribute("id"));
				}
			}
		}
		_parseForSubmissionSets(results);
	}

	private void _parseForSubmissionSets(Document results) throws Exception {
		if (subsIdsL.size() == 0) {
			ident.getStl().debug("FindDocumentsBySubmission_Docs no SubmissionSets found -> no documents.");
			return;
		}
		super._parse(results);
	}

	/**
	 * The optional patient id, and the HasMember membership in one of the submission sets.
	 */
	protected void _createPatientQuery(String [] PatientId) throws Exception {
		if (PatientId != null) {
			super._createPatientQuery(PatientId);
		}
		String [] subsV = new String [] { "IN", "("+String.join(",", subsIdsL)+")" };
		sqlWhere.append(" AND doc.id IN (SELECT hm.targetObject FROM Association hm WHERE hm.associationType "+_setParams("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember")
				+" AND (hm.sourceObject "+_setParamsMultiValues(subsV, "hm.sourceObject")+")) ");
	}

}
