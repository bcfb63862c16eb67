/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: a
 * patient role (patient or priorRegisteredRole); only its ids are read.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

public class Patient
{
	private List<II> id = new ArrayList<>();

	public List<II> getId()
	{
		return id;
	}
}
