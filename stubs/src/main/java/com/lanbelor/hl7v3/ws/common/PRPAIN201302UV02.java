/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * PRPA_IN201302UV02 message, Patient Registry Record Revised (patient identity feed, revise).
 */
package com.lanbelor.hl7v3.ws.common;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "PRPA_IN201302UV02")
@XmlType(name = "PRPA_IN201302UV02", propOrder = { "id", "creationTime", "interactionId", "processingCode",
		"processingModeCode", "acceptAckCode", "receiver", "sender", "controlActProcess" })
public class PRPAIN201302UV02 extends PatientFeedMessage
{
}
