/*
 * Stand-in for the maker's audit library (com.lanbelor.audit.transition), which no registry
 * serves: the DICOM audit EventOutcomeIndicator values the XDS audit calls pass as int.
 */
package com.lanbelor.audit.transition;

public final class EventOutcomeIndicatorCodes
{
	/** 0: success. */
	public static final int NOMINAL_SUCCESS = 0;

	private EventOutcomeIndicatorCodes()
	{
	}
}
