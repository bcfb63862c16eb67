/*
 * Checks VerifyEbxml.verifyXMLAndRemoveSlots on one register request template that varies only in
 * the association type. It also checks the V3 schema validator handed out by VerificationHandler.
 * Every call builds a new IdentC without handler, transaction or database, so no test needs
 * MariaDB. A checked-out validator is checked back in from a finally block.
 */
package com.lanbelor.xds.utils.verify;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Validator;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.excpetion.XDSException;

class VerifyEbxmlTest
{
	/**
	 * The transaction name passed to the verifier; the checks it applies depend on it.
	 */
	private static final String REGISTER = "urn:ihe:iti:2007:RegisterDocumentSet-b";

	/** A register request with one document, one submission set and their HasMember association. */
	private static String submission(String associationType)
	{
		// associationType is spliced raw into a single-quoted attribute, so it must hold no quote.
		// &amp; in the string becomes a plain & once parsed. The template has one document with
		// slots, classifications and a patient id, and one submission set with its classification
		// and external identifier. An association from the set to the document links them.
		return "<lcm:SubmitObjectsRequest xmlns:lcm='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0'"
				+ " xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'>"
				+ "<rim:RegistryObjectList>"
				+ "<rim:ExtrinsicObject id='Document01' mimeType='text/plain'"
				+ "  objectType='urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'>"
				+ " <rim:Slot name='creationTime'><rim:ValueList><rim:Value>20240229130530</rim:Value></rim:ValueList></rim:Slot>"
				+ " <rim:Slot name='languageCode'><rim:ValueList><rim:Value>de-AT</rim:Value></rim:ValueList></rim:Slot>"
				+ " <rim:Slot name='sourcePatientId'><rim:ValueList><rim:Value>4711^^^&amp;1.2.3&amp;ISO</rim:Value></rim:ValueList></rim:Slot>"
				+ " <rim:Classification id='cl01' classificationScheme='urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a'"
				+ "   classifiedObject='Document01' nodeRepresentation='18842-5'>"
				+ "  <rim:Slot name='codingScheme'><rim:ValueList><rim:Value>2.16.840.1.113883.6.1</rim:Value></rim:ValueList></rim:Slot>"
				+ "  <rim:Name><rim:LocalizedString value='Discharge summary'/></rim:Name>"
				+ " </rim:Classification>"
				+ " <rim:Classification id='cl02' classificationScheme='urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d'"
				+ "   classifiedObject='Document01' nodeRepresentation=''>"
				+ "  <rim:Slot name='authorPerson'><rim:ValueList><rim:Value>^Doe^John</rim:Value></rim:ValueList></rim:Slot>"
				+ " </rim:Classification>"
				+ " <rim:ExternalIdentifier id='ei01' registryObject='Document01' value='4711^^^&amp;1.2.3&amp;ISO'"
				+ "   identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427'/>"
				+ "</rim:ExtrinsicObject>"
				+ "<rim:RegistryPackage id='SubmissionSet01'>"
				+ " <rim:Slot name='submissionTime'><rim:ValueList><rim:Value>20240229130600</rim:Value></rim:ValueList></rim:Slot>"
				+ " <rim:Classification id='cl03' classifiedObject='SubmissionSet01'"
				+ "   classificationNode='urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd'/>"
				+ " <rim:ExternalIdentifier id='ei02' registryObject='SubmissionSet01' value='4711^^^&amp;1.2.3&amp;ISO'"
				+ "   identificationScheme='urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446'/>"
				+ "</rim:RegistryPackage>"
				+ "<rim:Association id='as01' associationType='" + associationType + "'"
				+ "  sourceObject='SubmissionSet01' targetObject='Document01'>"
				+ " <rim:Slot name='SubmissionSetStatus'><rim:ValueList><rim:Value>Original</rim:Value></rim:ValueList></rim:Slot>"
				+ "</rim:Association>"
				+ "</rim:RegistryObjectList>"
				+ "</lcm:SubmitObjectsRequest>";
	}

	private static IdentC ident()
	{
		// no handler: every XdsSrv setting has its default
		return new IdentC(null, null, null, new STLSysOut());
	}

	private static Element parse(String xml) throws Exception
	{
		// Parsed with the document builder IdentC supplies, not a fresh factory.
		return ident().getDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	void validSubmissionIsAccepted() throws Exception
	{
		Element body = parse(submission("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember"));
		// The HasMember form of the same template must pass, so the next test's failure comes from
		// the type alone.
		assertDoesNotThrow(() -> new VerifyEbxml().verifyXMLAndRemoveSlots(body, REGISTER, ident()));
	}

	@Test
	void unknownAssociationTypeIsRefused() throws Exception
	{
		Element body = parse(submission("urn:example:AssociationType:IsCousinOf"));
		XDSException e = assertThrows(XDSException.class,
				() -> new VerifyEbxml().verifyXMLAndRemoveSlots(body, REGISTER, ident()));
		// A wrong association type is reported as a metadata error, not as a schema or parse
		// failure.
		assertEquals("XDSRegistryMetadataError", e.getErrorCode());
		// The code context names the rejected type, so a caller can tell which value was refused.
		assertTrue(e.getCodeContext().contains("urn:example:AssociationType:IsCousinOf"));
	}

	@Test
	void schemaOfTheV3TypeKnowsOnlyTheRequestRoots() throws Exception
	{
		// Validators are pooled per type; the one checked out here is returned by
		// checkinValidatorFor in the finally block, even when an assertion fails.
		Validator v = VerificationHandler.checkoutValidatorFor("V3", ident());
		try
		{
			v.validate(new DOMSource(parse(submission("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember"))));
			// The root element name is unknown in the lcm namespace, so the schema rejects it with
			// a SAXException.
			assertThrows(SAXException.class, () -> v.validate(new DOMSource(
					parse("<lcm:SubmitObjectsRequestX xmlns:lcm='urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0'/>"))));
		}
		finally
		{
			VerificationHandler.checkinValidatorFor("V3", v);
		}
	}
}
