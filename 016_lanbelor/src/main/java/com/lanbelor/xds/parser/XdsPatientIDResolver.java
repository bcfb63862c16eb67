package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;

/**
 * Lookup and policy callbacks used when a parser extracts the patient ID.
 */
public interface XdsPatientIDResolver{
	public String getPatientID(XdsParser parser, String uuid, String shortID) throws SException;	
	public String buildCfgHierarchyInfo();
	/** 
	 * Whether a query without a patient ID is accepted.
	 */
	public boolean allowNullPatID();
	public String extraPatIdTag();
}
