/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: what
 * every HL7 v3 message offers, its id and the sender and receivers of its transmission wrapper.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.Receiver;
import com.lanbelor.hl7v3.ws.common.Sender;

public interface Message
{
	II getId();

	Sender getSender();

	List<Receiver> getReceiver();
}
