/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * registration event of a patient registry message: the registered patient (subject1) and, for a
 * merge, the registrations it replaces (replacementOf).
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

public class RegistrationEvent
{
	private Subject1 subject1;
	private List<ReplacementOf> replacementOf = new ArrayList<>();

	public Subject1 getSubject1()
	{
		return subject1;
	}

	public List<ReplacementOf> getReplacementOf()
	{
		return replacementOf;
	}
}
