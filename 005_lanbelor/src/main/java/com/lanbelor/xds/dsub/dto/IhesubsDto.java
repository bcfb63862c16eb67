/*
 * Serializable record of eight String fields, all nullable, filled either through the
 * eight-argument constructor or by the no-argument constructor followed by setters. Getters and
 * setters pass values through unchanged, with no parsing or validation of any field. toString
 * renders every field as one "name: value" line in declaration order, which makes the record easy
 * to log or compare.
 */
package com.lanbelor.xds.dsub.dto;

import java.io.Serializable;

public class IhesubsDto implements Serializable {

    /**
     * Fixed version id for Java serialization; altering it breaks deserialization of instances
     * written with the previous value.
     */
    private static final long serialVersionUID = -2009516925495564296L;

    protected String patid;
    protected String sdatetime;
    protected String curl;
    protected String adquery;
    protected String stopdt;
    protected String subid;
    protected String changeurl;
    protected String subpol;

    /**
     * Leaves every field null until its setter is called, so callers must not assume any field is
     * populated.
     */
    public IhesubsDto() 
    {}

	/**
	 * Parameter order matches field declaration order, and since every parameter is a String,
	 * swapped arguments compile without error and land in the wrong fields.
	 */
	public IhesubsDto(final String patid, final String sdatetime, final String curl, final String adquery, final String stopdt, final String subid, final String changeurl, final String subpol) {
		this.patid       = patid;
		this.sdatetime   = sdatetime;
		this.curl        = curl;
		this.adquery     = adquery;
		this.stopdt      = stopdt;
		this.subid       = subid;
		this.changeurl   = changeurl;
		this.subpol      = subpol;
	}

	public String getPatid() {
		return patid;
	}

	public void setPatid(String patid) {
		this.patid = patid;
	}

	public String getSdatetime() {
		return sdatetime;
	}

	public void setSdatetime(String sdatetime) {
		this.sdatetime = sdatetime;
	}

	public String getCurl() {
		return curl;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public String getAdquery() {
		return adquery;
	}

	public void setAdquery(String adquery) {
		this.adquery = adquery;
	}

	public String getStopdt() {
		return stopdt;
	}

	public void setStopdt(String stopdt) {
		this.stopdt = stopdt;
	}

	public String getSubid() {
		return subid;
	}

	public void setSubid(String subid) {
		this.subid = subid;
	}

	public String getChangeurl() {
		return changeurl;
	}

	public void setChangeurl(String changeurl) {
		this.changeurl = changeurl;
	}

	public String getSubpol() {
		return subpol;
	}

	public void setSubpol(String subpol) {
		this.subpol = subpol;
	}

    @Override
    public String toString() {
    	// StringBuilder.append(String) writes null as the text "null", so unset fields still
    	// appear. For example, with only patid set to "P1", the output starts "patid:
    	// P1\nsdatetime: null\n" and ends "subpol: null\n", including a trailing newline.
    	final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("patid: ");
        stringBuilder.append(this.patid);
        stringBuilder.append("\n");

        stringBuilder.append("sdatetime: ");
        stringBuilder.append(this.sdatetime);
        stringBuilder.append("\n");

        stringBuilder.append("curl: ");
        stringBuilder.append(this.curl);
        stringBuilder.append("\n");

        stringBuilder.append("adquery: ");
        stringBuilder.append(this.adquery);
        stringBuilder.append("\n");

        stringBuilder.append("stopdt: ");
        stringBuilder.append(this.stopdt);
        stringBuilder.append("\n");

        stringBuilder.append("subid: ");
        stringBuilder.append(this.subid);
        stringBuilder.append("\n");

        stringBuilder.append("changeurl: ");
        stringBuilder.append(this.changeurl);
        stringBuilder.append("\n");

        stringBuilder.append("subpol: ");
        stringBuilder.append(this.subpol);
        stringBuilder.append("\n");

        return stringBuilder.toString();
    }

}
