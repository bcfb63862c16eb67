/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * message an acknowledgement refers to, by its id.
 */
package com.lanbelor.hl7v3.ws.common;

public class TargetMessage
{
	private II id;

	public TargetMessage()
	{
	}

	public TargetMessage(II id)
	{
		this.id = id;
	}
}
