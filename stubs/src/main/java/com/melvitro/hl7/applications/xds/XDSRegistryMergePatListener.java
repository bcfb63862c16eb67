/*
 * Stand-in for the maker's HL7 application (com.melvitro.hl7.applications.xds), which no registry
 * serves: a listener told of the registry's patient create, merge and link events.
 */
package com.melvitro.hl7.applications.xds;

public interface XDSRegistryMergePatListener
{
	void XDSMergePatientEvent(String domain, String newFullPatID, String oldFullPatID) throws Exception;

	void XDSCreatePatientEvent(String domain, String xadPatID, String sourcePatientID) throws Exception;

	void XDSLinkLocalPatientEvent(String domain, String newXADPid, String newSourcePatientID, String oldXADPid,
			String oldSourcePatientID) throws Exception;
}
