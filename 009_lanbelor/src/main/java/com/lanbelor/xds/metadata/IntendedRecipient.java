/*
 * Represents one intended recipient, either as a single preformatted HL7 string or as separate
 * organisation, person and inet parts. When the HL7 string is non-null it takes precedence, and
 * dump and toString ignore the three parts even if setters have changed them.
 */
package com.lanbelor.xds.metadata;

import java.util.HashMap;

public class IntendedRecipient{

    private String hl7Format = null;

    private String organisation = null;
    private String person       = null;
    private String inet         = null;

    /**
     * Stores the string as given without checking it; a null leaves every field null, so toString
     * returns an empty string and dump adds nothing.
     */
    public IntendedRecipient(String hl7Format) throws IllegalArgumentException{
        this.hl7Format = hl7Format;
    }

    public IntendedRecipient(String organisation, String person, String inet) throws IllegalArgumentException{
        // At least one part must be non-null; any single part on its own is accepted.
        if(organisation == null && person == null && inet == null){
            throw new IllegalArgumentException("Organisation and Name and INet are null!");
        }
        this.organisation = organisation;
        this.person = person;
        this.inet = inet;
    }

    /**
     * @return Returns the organisation.
     */
    public String getOrganisation(){
        return this.organisation;
    }

    /**
     * @param organisation
     *            The organisation to set.
     */
    public void setOrganisation(String organisation){
        this.organisation = organisation;
    }

    /**
     * @return Returns the person.
     */
    public String getPerson(){
        return this.person;
    }

    /**
     * @param name
     *            The person to set.
     */
    public void setPerson(String name){
        this.person = name;
    }

    /**
     * @return Returns the inet.
     */
    public String getInet(){
        return this.inet;
    }

    /**
     * @param inet
     *            The inet to set.
     */
    public void setInet(String inet){
        this.inet = inet;
    }

    /**
     * Adds only non-null values, so a key missing from the map means that part was never set.
     */
    public void dump(HashMap<String, String> map){
        if(this.hl7Format != null){
            map.put("IntendedRecipient", this.hl7Format);
        } else{
            if(this.organisation != null){
                map.put("intendedRecipientOrganisation", this.organisation);
            }
            if(this.person != null){
                map.put("intendedRecipientPerson", this.person);
            }
            if(this.inet != null){
                map.put("intendedRecipientInet", this.inet);
            }
        }
    }

    @Override
    public String toString(){
        if(this.hl7Format != null){
            return this.hl7Format;
        } else{
            final StringBuffer buffer = new StringBuffer();

            if(this.organisation != null){
                buffer.append(this.organisation);
            }
            if(this.person != null){
                buffer.append("|" + this.person);
            }
            if(this.inet != null){
                // Keeps the parts in pipe-separated positions by inserting an empty slot when
                // there is no person: organisation "Org" with inet "i" gives "Org||i", while
                // adding person "P" gives "Org|P|i".
                if(this.person == null){
                    buffer.append("||" + this.inet);
                } else{
                    buffer.append("|" + this.inet);
                }
            }

            return buffer.toString();
        }
    }
}
