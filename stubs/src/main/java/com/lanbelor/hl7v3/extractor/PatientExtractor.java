/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * patient of a patient registry message
 * (controlActProcess/subject/registrationEvent/subject1/patient).
 */
package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.ControlActProcess;
import com.lanbelor.hl7v3.ws.common.Patient;
import com.lanbelor.hl7v3.ws.common.PatientFeedMessage;
import com.lanbelor.hl7v3.ws.common.RegistrationEvent;
import com.lanbelor.hl7v3.ws.interfaces.Message;

public final class PatientExtractor
{
	private PatientExtractor()
	{
	}

	/** The patient of the first subject; IllegalArgumentException when the message has none. */
	public static Patient extractPatient(Message msg)
	{
		RegistrationEvent ev = registrationEvent(msg);
		if (ev.getSubject1() == null || ev.getSubject1().getPatient() == null)
		{
			throw new IllegalArgumentException("The message has no patient");
		}
		return ev.getSubject1().getPatient();
	}

	/** The registration event of the first subject; IllegalArgumentException when absent. */
	static RegistrationEvent registrationEvent(Message msg)
	{
		if (!(msg instanceof PatientFeedMessage))
		{
			throw new IllegalArgumentException("Not a patient registry message: " + msg.getClass().getSimpleName());
		}
		ControlActProcess cap = ((PatientFeedMessage) msg).getControlActProcess();
		if (cap == null || cap.getSubject().isEmpty() || cap.getSubject().get(0).getRegistrationEvent() == null)
		{
			throw new IllegalArgumentException("The message has no registration event");
		}
		return cap.getSubject().get(0).getRegistrationEvent();
	}
}
