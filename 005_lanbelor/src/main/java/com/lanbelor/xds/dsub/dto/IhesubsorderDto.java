package com.lanbelor.xds.dsub.dto;

import java.io.Serializable;

/**
 * Serializable holder for one subscription order row. The constructors and setters accept any
 * value without checks.
 */
public class IhesubsorderDto implements Serializable {

    /**
     * Changing this breaks deserialization of instances written with the current value.
     */
    private static final long serialVersionUID = 2467131631345052383L;

    protected String odatetime;
    protected String curl;
    protected String id;
    protected String reso;
    protected String adquery;
    protected String errtxt;

    /**
     * String fields stay null and errstat stays 0 from its field initializer.
     */
    public IhesubsorderDto() 
    {}
    
	/**
	 * Twelve parameters, of which errstat is the only int. The order differs from the field
	 * declarations, so positional calls must follow this signature.
	 */
	public IhesubsorderDto(final String odatetime, final String curl, final String id,
			final String reso, final String adquery, final String errtxt, final int errstat, final String changeurl,
			final String subpol, final String subid, final String terminationdt, final String ptime) {
		this.odatetime   = odatetime;
		this.curl        = curl;
		this.id          = id;
		this.reso        = reso;
		this.adquery     = adquery;
		this.errtxt      = errtxt;
		this.errstat     = errstat;
		this.changeurl   = changeurl;
		this.subpol      = subpol;
		this.subid       = subid;
		this.terminationdt = terminationdt;
		this.ptime       = ptime;
	}

	/**
	 * These fields are declared after the constructor but are still assigned by it. The "= 0"
	 * initializer runs before the constructor body, so the errstat passed in always wins.
	 */
	protected int errstat = 0;
    protected String changeurl;
    protected String subpol;
    protected String subid;
    protected String terminationdt;
    protected String ptime;

    /**
	 * @return the odatetime
	 */
	public String getOdatetime() {
		return odatetime;
	}

	/**
	 * @param odatetime the odatetime to set
	 */
	public void setOdatetime(String odatetime) {
		this.odatetime = odatetime;
	}

	/**
	 * @return the curl
	 */
	public String getCurl() {
		return curl;
	}

	/**
	 * @param curl the curl to set
	 */
	public void setCurl(String curl) {
		this.curl = curl;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the reso
	 */
	public String getReso() {
		return reso;
	}

	/**
	 * @param reso the reso to set
	 */
	public void setReso(String reso) {
		this.reso = reso;
	}

	/**
	 * @return the adquery
	 */
	public String getAdquery() {
		return adquery;
	}

	/**
	 * @param adquery the adquery to set
	 */
	public void setAdquery(String adquery) {
		this.adquery = adquery;
	}

	/**
	 * @return the errtxt
	 */
	public String getErrtxt() {
		return errtxt;
	}

	/**
	 * @param errtxt the errtxt to set
	 */
	public void setErrtxt(String errtxt) {
		this.errtxt = errtxt;
	}

	/**
	 * @return the errstat
	 */
	public int getErrstat() {
		return errstat;
	}

	/**
	 * @param errstat the errstat to set
	 */
	public void setErrstat(int errstat) {
		this.errstat = errstat;
	}

	/**
	 * @return the changeurl
	 */
	public String getChangeurl() {
		return changeurl;
	}

	/**
	 * @param changeurl the changeurl to set
	 */
	public void setChangeurl(String changeurl) {
		this.changeurl = changeurl;
	}

	/**
	 * @return the subpol
	 */
	public String getSubpol() {
		return subpol;
	}

	/**
	 * @param subpol the subpol to set
	 */
	public void setSubpol(String subpol) {
		this.subpol = subpol;
	}

	/**
	 * @return the subid
	 */
	public String getSubid() {
		return subid;
	}

	/**
	 * @param subid the subid to set
	 */
	public void setSubid(String subid) {
		this.subid = subid;
	}

	/**
	 * @return the terminationdt
	 */
	public String getTerminationdt() {
		return terminationdt;
	}

	/**
	 * @param terminationdt the terminationdt to set
	 */
	public void setTerminationdt(String terminationdt) {
		this.terminationdt = terminationdt;
	}

	/**
	 * @return the ptime
	 */
	public String getPtime() {
		return ptime;
	}

	/**
	 * @param ptime the ptime to set
	 */
	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	/**
	 * Puts id first, then the constructor order minus id. Each field goes on its own "name: value"
	 * line ending in "\n", null Strings print as "null" and errstat prints as a decimal number.
	 */
	@Override
    public String toString() {
    	final StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("id: ");
        stringBuilder.append(this.id);
        stringBuilder.append("\n");

        stringBuilder.append("odatetime: ");
        stringBuilder.append(this.odatetime);
        stringBuilder.append("\n");

        stringBuilder.append("curl: ");
        stringBuilder.append(this.curl);
        stringBuilder.append("\n");

        stringBuilder.append("reso: ");
        stringBuilder.append(this.reso);
        stringBuilder.append("\n");

        stringBuilder.append("adquery: ");
        stringBuilder.append(this.adquery);
        stringBuilder.append("\n");

        stringBuilder.append("errtxt: ");
        stringBuilder.append(this.errtxt);
        stringBuilder.append("\n");

        stringBuilder.append("errstat: ");
        stringBuilder.append(this.errstat);
        stringBuilder.append("\n");

        stringBuilder.append("changeurl: ");
        stringBuilder.append(this.changeurl);
        stringBuilder.append("\n");

        stringBuilder.append("subpol: ");
        stringBuilder.append(this.subpol);
        stringBuilder.append("\n");

        stringBuilder.append("subid: ");
        stringBuilder.append(this.subid);
        stringBuilder.append("\n");

        stringBuilder.append("terminationdt: ");
        stringBuilder.append(this.terminationdt);
        stringBuilder.append("\n");

        stringBuilder.append("ptime: ");
        stringBuilder.append(this.ptime);
        stringBuilder.append("\n");

        return stringBuilder.toString();
    }

}
