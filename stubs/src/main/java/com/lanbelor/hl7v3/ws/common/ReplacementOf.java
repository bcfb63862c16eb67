/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: a
 * replacementOf of a merge, pointing at the prior registration that was merged away.
 */
package com.lanbelor.hl7v3.ws.common;

public class ReplacementOf
{
	private PriorRegistration priorRegistration;

	public PriorRegistration getPriorRegistration()
	{
		return priorRegistration;
	}
}
