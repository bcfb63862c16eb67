package com.lanbelor.xds.query.stored.parameter;

/**
 * Definition of the source Patient Identification
 *
 *      $XDSDocumentEntrySourcePatientId
 */

public class DocumentEntrySourcePatientId extends PatientId {

    /**
     * Stays null until setXdPatientID is called.
     */
    private DocumentEntryPatientId patientID = null;

    /**
     * Constructor of DocumentEntrySourcePatientId
     *
     * @param   sourcePatientID The source identification of a patient
     */
    public DocumentEntrySourcePatientId(String sourcePatientID) {
        super("$XDSDocumentEntrySourcePatientId", sourcePatientID);
    }

    /**
     * attaches the registry patient id belonging to this source patient id
     */
    public DocumentEntrySourcePatientId setXdPatientID(String xdsPatientID) {
        // Replaces any earlier registry id and returns this, so the call can be chained after the
        // constructor.
        this.patientID = new DocumentEntryPatientId(xdsPatientID);
        return this;
    }

    public DocumentEntryPatientId getDocumentEntryPatientId() {
        // Returns null if setXdPatientID was never called.
        return patientID;
    }

}
