package com.lanbelor.xds.impl.misc.sq;

import org.w3c.dom.Document;

/**
 * FindFoldersForMultiplePatients: FindFolders with an optional list of patient ids and a
 * required code list.
 */
public class FindFoldersForMultiplePatients extends FindFolders {

	/**
	 * @see com.lanbelor.xds.impl.misc.sq.AbstractQuery#_parse
	 */
	protected void _parse(Document results) throws Exception {
		if (getMatchingAndValue("$XDSFolderCodeList") == null) {
			throw new Exception("Missing Paramater $XDSFolderCodeList, it is required!");
		}
		super._parse(results);
	}

	/**
	 * The patient ids are optional; a list becomes an IN list.
	 */
	protected void _createPatientQuery(String [] PatientId) throws Exception {
		if (PatientId == null) {
			return;
		}
		sqlFrom.append(",ExternalIdentifier patId ");
		sqlWhere.append(" AND patId.registryObject = rp.id AND patId.identificationScheme "+_setParams(PATIENT_ID_SCHEME)+" AND (patId.value "+_setParamsMultiValues(PatientId, "patId.value")+") ");
	}

}
