/*
 * Stand-in for the maker's HL7 application (com.melvitro.hl7.applications.xds), which no registry
 * serves: the registry of the merge listeners. A patient merge is handed to every listener in the
 * order they were added; the first that throws stops the rest and the exception reaches the caller.
 */
package com.melvitro.hl7.applications.xds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XdsPatientDBHandle
{
	private static final List<XDSRegistryMergePatListener> LISTENERS = new CopyOnWriteArrayList<XDSRegistryMergePatListener>();

	public static void addXDSPatMergeListener(XDSRegistryMergePatListener listener)
	{
		LISTENERS.add(listener);
	}

	/** A merge of oldFullPatID into newFullPatID in the domain ("&oid&ISO" or the oid). */
	public static void mergePatient(String domain, String newFullPatID, String oldFullPatID) throws Exception
	{
		for (XDSRegistryMergePatListener l : LISTENERS)
			l.XDSMergePatientEvent(domain, newFullPatID, oldFullPatID);
	}
}
