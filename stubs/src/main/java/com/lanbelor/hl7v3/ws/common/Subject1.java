/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * subject1 of a registration: the patient, or for a prior registration the prior registered role.
 */
package com.lanbelor.hl7v3.ws.common;

public class Subject1
{
	private Patient patient;
	private Patient priorRegisteredRole;

	public Patient getPatient()
	{
		return patient;
	}

	public Patient getPriorRegisteredRole()
	{
		return priorRegisteredRole;
	}
}
