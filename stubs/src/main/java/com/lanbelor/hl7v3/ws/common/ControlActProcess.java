/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * controlActProcess of a patient registry message; only its subjects are read.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

public class ControlActProcess
{
	private List<Subject> subject = new ArrayList<>();

	public List<Subject> getSubject()
	{
		return subject;
	}
}
