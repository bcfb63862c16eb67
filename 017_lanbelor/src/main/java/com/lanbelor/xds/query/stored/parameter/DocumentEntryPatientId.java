package com.lanbelor.xds.query.stored.parameter;

/**
 * Definition of Patient Identification in the registry
 *
 *      $XDSDocumentEntryPatientId
 */

public class DocumentEntryPatientId extends PatientId {
    /**
     * Constructor of DocumentEntryPatientId
     *
     * @param   patientID The registry identification of a patient
     */
    public DocumentEntryPatientId(String patientID) {
        // Fixes the parameter name, so callers supply only the registry patient id.
        super("$XDSDocumentEntryPatientId", patientID);
    }

}
