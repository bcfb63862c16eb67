/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * prior registration of a merge; its subject1 holds the prior registered role.
 */
package com.lanbelor.hl7v3.ws.common;

public class PriorRegistration
{
	private Subject1 subject1;

	public Subject1 getSubject1()
	{
		return subject1;
	}
}
