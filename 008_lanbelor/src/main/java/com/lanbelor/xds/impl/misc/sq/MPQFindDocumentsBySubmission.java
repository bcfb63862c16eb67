package com.lanbelor.xds.impl.misc.sq;

/**
 * urn_uuid_HALLO, the stored query of the registry delete daemon (rtm.StoredQueryFilterCfg,
 * 004 CDCworklistHandler): FindDocuments over all patients (the patient id is optional), also
 * filtered by the submission time of the submission sets that hold the documents
 * ($XDSSubmissionSetSubmissionTimeFrom/To). The patient id ExternalIdentifier is always joined
 * (alias patId), so that RegistrySQ can select each document's patient id. Results are documents
 * (DOCUMENT_RT).
 */
public class MPQFindDocumentsBySubmission extends FindDocuments {

	/**
	 * The patient filter when a patient id is given, else only the patient id join; then the
	 * submission time of the documents' submission sets.
	 */
	protected void _createPatientQuery(String [] PatientId) throws Exception {
		if (PatientId != null) {
			super._createPatientQuery(PatientId);
		} else {
			sqlFrom.append(",ExternalIdentifier patId ");
			sqlWhere.append(" AND patId.registryObject = doc.id AND patId.identificationScheme "+_setParams(PATIENT_ID_SCHEME)+" ");
		}
		String [] from = getMatchingAndValue("$XDSSubmissionSetSubmissionTimeFrom");
		String [] to = getMatchingAndValue("$XDSSubmissionSetSubmissionTimeTo");
		if (from == null && to == null) {
			return;
		}
		sqlWhere.append(" AND doc.id IN (SELECT hm.targetObject FROM Association hm, Slot sst WHERE hm.associationType "
				+_setParams("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember")
				+" AND sst.parent = hm.sourceObject AND sst.name_ "+_setParams("submissionTime"));
		if (from != null) {
			sqlWhere.append(" AND sst.value >= ? ");
			_setParams(from[1]);
		}
		if (to != null) {
			sqlWhere.append(" AND sst.value < ? ");
			_setParams(to[1]);
		}
		sqlWhere.append(") ");
	}

}
