/*
 * Holds options for object creation: a time zone that stays null until set, and three flags, with
 * missing references added by default and the other two off.
 */
package com.lanbelor.xds.parser.obj.cfg;

public class XdsObjFacCfg
{
	private String timeZone = null;
	/**
	 * Read and written through isAddMissingRef and setAddMissingRef.
	 */
	private boolean useMissingRefs = true;
	private boolean errorIfAssocsLinksToAssoc = false;
	private boolean cutSQMarkers = false;
	
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public boolean isAddMissingRef() {
		return useMissingRefs;
	}
	public void setAddMissingRef(boolean addMissingRef) {
		this.useMissingRefs = addMissingRef;
	}
	public boolean isCutSQMarkers() {
		return cutSQMarkers;
	}
	public void setCutSQMarkers(boolean cutSQMarkers) {
		this.cutSQMarkers = cutSQMarkers;
	}
	public boolean isErrorIfAssocLinksToAssoc() {
		return errorIfAssocsLinksToAssoc;
	}
	
}
