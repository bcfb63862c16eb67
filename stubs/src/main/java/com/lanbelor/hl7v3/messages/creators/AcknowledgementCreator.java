/*
 * Stand-in for the maker's HL7 v3 library (com.lanbelor.hl7v3), which no registry serves: builds
 * an MCCI_IN000002UV01 accept acknowledgement (sender, receivers, AA or AE acknowledgements).
 */
package com.lanbelor.hl7v3.messages.creators;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import com.lanbelor.hl7v3.ws.common.Acknowledgement;
import com.lanbelor.hl7v3.ws.common.AcknowledgementDetail;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.Device;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.Receiver;
import com.lanbelor.hl7v3.ws.common.Sender;
import com.lanbelor.hl7v3.ws.common.TS;
import com.lanbelor.hl7v3.ws.common.TargetMessage;
import com.lanbelor.hl7v3.ws.interfaces.Message;

public class AcknowledgementCreator
{
	/** Root of new message ids: the arc of UUID-based OIDs; the extension is a random UUID. */
	public static final String MESSAGE_ID_ROOT = "2.25";
	/** HL7 interaction ids code system. */
	public static final String INTERACTION_ID_ROOT = "2.16.840.1.113883.1.6";

	private final MCCIIN000002UV01 message = new MCCIIN000002UV01();

	/**
	 * A new acknowledgement: a fresh id, creationTime now, processing code P (production),
	 * processing mode T (current), acceptAckCode NE (no acknowledgement of the acknowledgement).
	 */
	public AcknowledgementCreator()
	{
		message.setId(new II(MESSAGE_ID_ROOT, UUID.randomUUID().toString()));
		message.setCreationTime(new TS(ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssZ"))));
		message.setInteractionId(new II(INTERACTION_ID_ROOT, "MCCI_IN000002UV01"));
		message.setProcessingCode(new CS("P"));
		message.setProcessingModeCode(new CS("T"));
		message.setAcceptAckCode(new CS("NE"));
	}

	/** The sending device, acting for the organization when that is not null. */
	public void setSender(II device, II organization)
	{
		message.setSender(new Sender(Device.of(device, organization)));
	}

	/** Adds a receiving device, acting for the organization when that is not null. */
	public void addReceiver(II device, II organization)
	{
		message.getReceiver().add(new Receiver(Device.of(device, organization)));
	}

	/** Adds an AA (application accept) acknowledgement of the message with that id. */
	public void addINFOAcknowledgement(II targetMessageId)
	{
		message.getAcknowledgement().add(acknowledgement("AA", targetMessageId));
	}

	/**
	 * Adds an AE (application error) acknowledgement of the message with that id, with one error
	 * detail (typeCode E); null values are left out.
	 */
	public void addERRORAcknowledgement(II targetMessageId, String text, CE code, String location)
	{
		Acknowledgement ack = acknowledgement("AE", targetMessageId);
		AcknowledgementDetail detail = new AcknowledgementDetail();
		detail.setTypeCode("E");
		detail.setCode(code);
		detail.setText(text);
		detail.setLocation(location);
		ack.getAcknowledgementDetail().add(detail);
		message.getAcknowledgement().add(ack);
	}

	public Message getMessage()
	{
		return message;
	}

	private static Acknowledgement acknowledgement(String typeCode, II targetMessageId)
	{
		Acknowledgement ack = new Acknowledgement();
		ack.setTypeCode(typeCode);
		ack.setTargetMessage(new TargetMessage(II.copyOf(targetMessageId)));
		return ack;
	}
}
