package com.lanbelor.xds.impl.misc.sq;

/**
 * FindSubmissionSetsForMultiplePatients: FindSubmissionSets with an optional list of patient
 * ids and an optional status.
 */
public class FindSubmissionSetsForMultiplePatients extends FindSubmissionSets {

	protected boolean _isStatusRequired() {
		return false;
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
