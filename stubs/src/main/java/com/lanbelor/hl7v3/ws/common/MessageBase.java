/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: the
 * transmission wrapper that the messages share (id, creationTime, interactionId, processing codes,
 * receivers, sender). Each message lists these fields first in its propOrder.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;

import com.lanbelor.hl7v3.ws.interfaces.Message;

@XmlTransient
public abstract class MessageBase implements Message
{
	@XmlAttribute(name = "ITSVersion")
	private String itsVersion = "XML_1.0";
	private II id;
	private TS creationTime;
	private II interactionId;
	private CS processingCode;
	private CS processingModeCode;
	private CS acceptAckCode;
	private List<Receiver> receiver = new ArrayList<>();
	private Sender sender;

	@Override
	public II getId()
	{
		return id;
	}

	public void setId(II id)
	{
		this.id = id;
	}

	public void setCreationTime(TS creationTime)
	{
		this.creationTime = creationTime;
	}

	public void setInteractionId(II interactionId)
	{
		this.interactionId = interactionId;
	}

	public void setProcessingCode(CS processingCode)
	{
		this.processingCode = processingCode;
	}

	public void setProcessingModeCode(CS processingModeCode)
	{
		this.processingModeCode = processingModeCode;
	}

	public void setAcceptAckCode(CS acceptAckCode)
	{
		this.acceptAckCode = acceptAckCode;
	}

	@Override
	public List<Receiver> getReceiver()
	{
		return receiver;
	}

	@Override
	public Sender getSender()
	{
		return sender;
	}

	public void setSender(Sender sender)
	{
		this.sender = sender;
	}
}
