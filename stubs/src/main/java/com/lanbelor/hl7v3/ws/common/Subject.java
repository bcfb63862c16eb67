/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * subject of a controlActProcess, holding the registration event.
 */
package com.lanbelor.hl7v3.ws.common;

public class Subject
{
	private RegistrationEvent registrationEvent;

	public RegistrationEvent getRegistrationEvent()
	{
		return registrationEvent;
	}
}
