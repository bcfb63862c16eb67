/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: a
 * patient registry message (PRPA_IN2013xxUV02) carrying its event in controlActProcess.
 */
package com.lanbelor.hl7v3.ws.common;

import jakarta.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class PatientFeedMessage extends MessageBase
{
	private ControlActProcess controlActProcess;

	public ControlActProcess getControlActProcess()
	{
		return controlActProcess;
	}
}
