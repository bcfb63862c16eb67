package com.lanbelor.xds.impl.misc.xpid;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.messages.creators.AcknowledgementCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.interfaces.Message;

import jakarta.xml.bind.JAXBException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contains static methods for creating an ACK Message.
 */
public final class DuplicatesResolvedACKCreator {

	/**
	 * Every ACK's message id gets this root, replacing the root the creator set.
	 */
	private static final String MESSAGE_ID_ROOT = "1.2.3.4.5";

	private DuplicatesResolvedACKCreator() {

	}

	/**
	 * Serializes an Success ACK-Message. The receiver is always swapped as the sender of the incoming Document.
	 * 
	 * @param incomingMessage All information is extracted from this message.
	 */
	public static Document createSuccessAcknowledgement(final Element incomingMessage) throws ParserConfigurationException {
		Message v3Message = null;
		try {
			v3Message = (Message) MarshallerProvider.getPixManagerUnmarshaller().unmarshal(incomingMessage);
		} catch (JAXBException e) {
			// The JAXB cause is not attached, so the caller sees only this message.
			throw new ParserConfigurationException("An error happened when parsing the incoming v3 Message");
		}

		// The receiver ids of the incoming message become the sending device and organization. Its
		// sender ids become the receiver, and its id becomes the acknowledged message id.
		return createBasicDocument(MessageExtractor.extractReceiverID(v3Message), MessageExtractor
				.extractReceiverOrganizationID(v3Message), MessageExtractor.extractSenderID(v3Message),
				MessageExtractor.extractSenderOrganizationID(v3Message), v3Message.getId(), false, null, null, null);
	}

	/**
	 * Serializes an Error ACK-Message. The receiver is always swapped as the sender of the incoming Document.
	 * 
	 * @param incomingMessage All information is extracted from this message.
	 */
	public static Document createErrorAcknowledgement(final Element incomingMessage, String errorCode, String errorMessage, String errorLocation)
			throws ParserConfigurationException {
		Message v3Message = null;
		try {
			v3Message = (Message) MarshallerProvider.getPixManagerUnmarshaller().unmarshal(incomingMessage);
		} catch (JAXBException e) {
			throw new ParserConfigurationException("An error happened when parsing the incoming v3 Message");
		}

		return createBasicDocument(MessageExtractor.extractReceiverID(v3Message), MessageExtractor
				.extractReceiverOrganizationID(v3Message), MessageExtractor.extractSenderID(v3Message),
				MessageExtractor.extractSenderOrganizationID(v3Message), v3Message.getId(), true, errorCode, errorMessage, errorLocation);
	}

	/**
	 * Serializes a basic ACK Message
	 */
	private static Document createBasicDocument(II sendingDevice, II sendingOrganization, II receivingDevice, II receivingOrganization,
			II targetMessageId, boolean isError, String errorCode, String errorMessage, String errorLocation) throws ParserConfigurationException {
		Document document = null;
		try {
			AcknowledgementCreator creator = new AcknowledgementCreator();
			creator.setSender(sendingDevice, sendingOrganization);
			creator.addReceiver(receivingDevice, receivingOrganization);

			if (isError) {
				// A null errorCode leaves the error without a code; message and location are
				// passed as given.
				creator.addERRORAcknowledgement(targetMessageId, errorMessage, errorCode != null ? CodeCreator.createCode(errorCode, CE.class) : null,
						errorLocation);
			} else {
				creator.addINFOAcknowledgement(targetMessageId);
			}

			// Now its time to change the root of the id
			((MCCIIN000002UV01)creator.getMessage()).getId().setRoot(MESSAGE_ID_ROOT);
			
			// Prepare the new message for marshalling
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);

			DocumentBuilder builder = dbf.newDocumentBuilder();
			document = builder.newDocument();

			MarshallerProvider.getPixManagerMarshaller().marshal(creator.getMessage(), document);
		} catch (Exception e) {
			// Any failure while building, casting or marshalling ends here, and the original cause
			// is not kept.
			throw new ParserConfigurationException("An error happened when creating response message.");
		}

		return document;
	}
}
