/*
 * Builds one prepared SQL statement listing a patient's submission sets. _parse(Document) requires
 * $patientId and $XDSSubmissionSetStatus. It joins RegistryPackage to the ExternalIdentifier that
 * carries the submission-set patient id scheme, keeps only the statuses that pass _filterStatus,
 * and stores the text with its bind values as the single entry of sqlStmt.
 */
package com.lanbelor.xds.impl.misc.sq;

import com.lanbelor.xds.impl.misc.ebxml.sql.PrepareSQLData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the submission-set part of GetAll: the submission sets of the patient ($patientId, matched through
 * the submission-set patient id) with the required status. Results are registry packages
 * (REGISTRY_PACKAGE_RT).
 */
public class GetAll_Subs extends AbstractQuery {

	/**
	 * Only identifiers with this scheme join, so a folder's patient id row attached to some
	 * package does not match here.
	 */
	protected static final String PATIENT_ID_SCHEME = "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446";
	protected static final List<String> ALLOWED_STATUS = Arrays.asList(
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved",
			"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");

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
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		String [] PatientId = getMatchingAndValue("$patientId");
		String [] Status = getMatchingAndValue("$XDSSubmissionSetStatus");

		// Rejection happens before any placeholder is registered, so a failing request leaves no
		// stale values.
		if (PatientId == null) {
			throw new Exception("Missing Paramater $patientId, it is required!");
		}
		if (Status == null) {
			throw new Exception("Missing Paramater $XDSSubmissionSetStatus, it is required!");
		}

		// _setParams runs in concatenation order, left to right, so the values are bound as
		// scheme, patient id and then statuses, matching the placeholders.
		String sql = "SELECT rp.* FROM RegistryPackage rp, ExternalIdentifier patId WHERE patId.registryObject = rp.id AND patId.identificationScheme "+_setParams(PATIENT_ID_SCHEME)+" AND patId.value "+_setParams(PatientId)+" "
				+" AND rp.status "+_setParams(_filterStatus(Status, ALLOWED_STATUS))+" ";
		sqlStmt = new PrepareSQLData[1];
		sqlStmt[0] = new PrepareSQLData(sql, getPrepareStmtQueryParamsList());
	}

}
