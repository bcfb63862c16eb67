/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * PRPA_IN201301UV02 message, Patient Registry Record Added (PIX/PDQ v3 patient identity feed, add).
 */
package com.lanbelor.hl7v3.ws.common;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "PRPA_IN201301UV02")
@XmlType(name = "PRPA_IN201301UV02", propOrder = { "id", "creationTime", "interactionId", "processingCode",
		"processingModeCode", "acceptAckCode", "receiver", "sender", "controlActProcess" })
public class PRPAIN201301UV02 extends PatientFeedMessage
{
}
