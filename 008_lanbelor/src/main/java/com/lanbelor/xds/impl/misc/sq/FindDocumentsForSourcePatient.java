package com.lanbelor.xds.impl.misc.sq;

import java.util.Vector;

/**
 * FindDocumentsForSourcePatient: FindDocuments where the patient is the source patient id
 * ($XDSDocumentEntrySourcePatientId, the sourcePatientId slot) instead of the registry patient id.
 */
public class FindDocumentsForSourcePatient extends FindDocuments {

	/**
	 * The sourcePatientId slot of the document; $XDSDocumentEntrySourcePatientId is required.
	 */
	protected void _createPatientQuery(String [] PatientId) throws Exception {
		String [] SourcePatientId = getMatchingAndValue("$XDSDocumentEntrySourcePatientId");
		if (SourcePatientId == null) {
			throw new Exception("Missing Paramater $XDSDocumentEntrySourcePatientId, it is required!");
		}
		_createSlotQuery(SourcePatientId, "srcPat", "sourcePatientId");
	}

	protected void _createPatientXPath(String [] PatientId, Vector<String> xpathV) throws Exception {
		String [] SourcePatientId = getMatchingAndValue("$XDSDocumentEntrySourcePatientId");
		if (SourcePatientId != null && SourcePatientId[1].indexOf("*") == -1) {
			xpathV.addElement(_createSlotXPath("sourcePatientId", SourcePatientId));
		}
	}

}
