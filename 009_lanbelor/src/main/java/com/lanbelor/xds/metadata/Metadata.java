package com.lanbelor.xds.metadata;

import com.lanbelor.xds.util.DateFormater;
import com.lanbelor.xds.util.OIDFactory;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Erlaubt das Speichern, Auslesen und die Ausgabe an Metainformationen zu einem
 * definierten Teilnehmer (Arzt, Patient, ...)
 */
public class Metadata extends PatientMetadata{
    private static final long serialVersionUID = -7742708950537096701L;

    private String name        = null;
    private String description = null;
    private String unique_id   = null;
    private String uuid        = null;

    /**
     * Create new empty metadata
     */
    public Metadata(){
    }
    
    /**
     * @return Returns the name.
     */
    public String getName(){
        return this.name;
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name){
        this.name = name;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription(){
        return this.description;
    }

    /**
     * @param description
     *            The description to set.
     */
    public void setDescription(String description){
        this.description = description;
    }

    /**
     * @return Returns the uniqueID, creating one if none is set.
     */
    public String getUniqueID(){
        // Lazy: the first read with no id set generates and stores one, so toString and dump also
        // assign an id. Later reads return that same value until setUniqueID or createUniqueID
        // replaces it.
        if(this.unique_id == null){
            return createUniqueID();
        } else{
            return this.unique_id;
        }
    }

    /**
     * @param uniqueID
     *            The uniqueID to set.
     */
    public void setUniqueID(String uniqueID){
        this.unique_id = uniqueID;
    }

    public void setUUID(String uuid){
        this.uuid = uuid;
    }

    public String getUUID(){
        return this.uuid;
    }

    /**
     * create new uniqueID
     * 
     * @return uniqueID
     */
    public String createUniqueID(){
        // Replaces any id set before with the one OIDFactory returns, and keeps it for later
        // reads.
        this.unique_id = OIDFactory.getInstance().newOID();
        return this.unique_id;
    }

    /**
     * create timestamp
     */
    public String createDateTime(){
        // Uses the current time on each call; the result is not stored.
        final Calendar c = Calendar.getInstance();
        return DateFormater.formatDate(c);
    }

    @Override
    public String toString(){
        return toString("");
    }

    @Override
    public String toString(String tab){
        final StringBuffer buffer = new StringBuffer();

        if(getName() != null){
            buffer.append("\n\t" + tab + "Name:                     " + getName());
        }
        if(getDescription() != null){
            buffer.append("\n\t" + tab + "Description:              " + getDescription());
        }
        // Unlike name and description, this line is always written, and getUniqueID may assign an
        // id at this point.
        buffer.append("\n\t" + tab + "Unique ID:                " + getUniqueID());
        buffer.append("\n\t" + tab + "UUID:                     " + getUUID());
        // Patient lines follow the metadata lines, using the same tab prefix.
        buffer.append(super.toString(tab));

        return buffer.toString();
    }

    @Override
    public void dump(HashMap<String, String> map){
        if(getName() != null){
            map.put("name", getName());
        }
        if(getDescription() != null){
            map.put("Description", getDescription());
        }
        map.put("UniqueID", getUniqueID());
        // Written even when null, since HashMap accepts null values. Readers of the map must
        // handle a null UUID.
        map.put("UUID", getUUID());

        super.dump(map);
    }
}
