/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: reads
 * the first id of the sending and first receiving device of a message, and of the organizations
 * they act for; null where the message has none.
 */
package com.lanbelor.hl7v3.extractor;

import java.util.List;

import com.lanbelor.hl7v3.ws.common.Device;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Message;

public final class MessageExtractor
{
	private MessageExtractor()
	{
	}

	public static II extractSenderID(Message msg)
	{
		return deviceId(senderDevice(msg));
	}

	public static II extractSenderOrganizationID(Message msg)
	{
		return organizationId(senderDevice(msg));
	}

	public static II extractReceiverID(Message msg)
	{
		return deviceId(receiverDevice(msg));
	}

	public static II extractReceiverOrganizationID(Message msg)
	{
		return organizationId(receiverDevice(msg));
	}

	private static Device senderDevice(Message msg)
	{
		return msg.getSender() != null ? msg.getSender().getDevice() : null;
	}

	private static Device receiverDevice(Message msg)
	{
		return msg.getReceiver().isEmpty() ? null : msg.getReceiver().get(0).getDevice();
	}

	private static II deviceId(Device d)
	{
		return d != null ? first(d.getId()) : null;
	}

	private static II organizationId(Device d)
	{
		if (d == null || d.getAsAgent() == null || d.getAsAgent().getRepresentedOrganization() == null)
		{
			return null;
		}
		return first(d.getAsAgent().getRepresentedOrganization().getId());
	}

	private static II first(List<II> ids)
	{
		return ids.isEmpty() ? null : ids.get(0);
	}
}
