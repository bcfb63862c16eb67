/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * MCCI_IN000002UV01 message, the accept acknowledgement of a patient identity feed.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "MCCI_IN000002UV01")
@XmlType(name = "MCCI_IN000002UV01", propOrder = { "id", "creationTime", "interactionId", "processingCode",
		"processingModeCode", "acceptAckCode", "receiver", "sender", "acknowledgement" })
public class MCCIIN000002UV01 extends MessageBase
{
	private List<Acknowledgement> acknowledgement = new ArrayList<>();

	public List<Acknowledgement> getAcknowledgement()
	{
		return acknowledgement;
	}
}
