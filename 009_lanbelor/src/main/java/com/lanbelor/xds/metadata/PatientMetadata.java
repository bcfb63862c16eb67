package com.lanbelor.xds.metadata;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Class to hold patient base data
 */
public class PatientMetadata implements Serializable, Cloneable{
    private static final long serialVersionUID = 3498344379025105543L;

    private String            patient_id       = null;
    
    /**
     * Sets all information to NULL
     */
    public PatientMetadata(){
    }

    /**
     * @return Returns the patientID.
     */
    public String getPatientID(){
        return this.patient_id;
    }

    /**
     * @param patientID
     *            The patientID to set.
     */
    public void setPatientID(String patientID){
        this.patient_id = patientID;
    }

    /**
     * write all to a map
     */
    public void dump(HashMap<String, String> map){
        // Always puts the key, with a null value when no patient id is set.
        map.put("PatientID", getPatientID());
    }

    @Override
    public String toString(){
        return toString("");
    }

    public String toString(String tab){
        return "\n\t" + tab + "Patient ID:               " + getPatientID();
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        // Field-by-field copy from Object.clone. A Metadata instance clones to a Metadata, with
        // its own fields copied as well.
        return super.clone();
    }
}
