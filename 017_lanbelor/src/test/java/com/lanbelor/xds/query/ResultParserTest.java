/*
 * Wraps hand-written ebXML response bodies in SOAP 1.2 messages and hands them to a new
 * ResultParser, then checks what comes back. The cases are a partial success whose registry errors
 * are kept on the parser beside the parsed documents, a retrieved document given inline, the
 * linking of folder versions, and how createDocumentRelationShip places a related document that
 * was not among the loaded ones. The partial-success errors are read from the same parser after
 * parseDocument, so that test depends on the order of calls.
 */
package com.lanbelor.xds.query;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.Test;

/** The ResultParser rules that the queries against the registry do not reach. */
class ResultParserTest {

	/**
	 * Puts the body into a SOAP 1.2 envelope and parses it with the SAAJ factory for that
	 * protocol. The header gives the SOAP 1.2 media type so that it agrees with the factory, and
	 * the text is encoded as UTF-8 bytes.
	 */
	static SOAPMessage soap(String body) throws Exception {
		String envelope = "<env:Envelope xmlns:env='http://www.w3.org/2003/05/soap-envelope'><env:Body>" + body
				+ "</env:Body></env:Envelope>";
		MimeHeaders h = new MimeHeaders();
		h.addHeader("Content-Type", "application/soap+xml");
		return MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(h,
				new ByteArrayInputStream(envelope.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void aPartialSuccessKeepsItsErrorsBesideTheResult() throws Exception {
		ResultParser parser = new ResultParser();
		// The response has the status PartialSuccess, one RegistryError and one ExtrinsicObject,
		// so the parser has to return the document and also keep the error.
		List<DocumentItem> docs = parser.parseDocument(soap("<query:AdhocQueryResponse"
				+ " xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' xmlns:rs='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0'"
				+ " xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' status='urn:ihe:iti:2007:ResponseStatusType:PartialSuccess'>"
				+ "<rs:RegistryErrorList><rs:RegistryError errorCode='XDSUnavailableCommunity' codeContext='community 2 down'"
				+ " severity='urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error'/></rs:RegistryErrorList>"
				+ "<rim:RegistryObjectList><rim:ExtrinsicObject id='urn:uuid:1' mimeType='text/plain' lid='urn:uuid:1'/>"
				+ "</rim:RegistryObjectList></query:AdhocQueryResponse>"));

		assertEquals(1, docs.size());
		assertEquals("text/plain", docs.get(0).getMimeType().getMimeType());
		// The error list is asked of the same parser after parsing, because the list is state that
		// parseDocument leaves on that instance.
		assertEquals(1, parser.getPartialSuccessErrorList().size());
		assertEquals("XDSUnavailableCommunity", parser.getPartialSuccessErrorList().get(0).getErrorCode());
		assertEquals("community 2 down", parser.getPartialSuccessErrorList().get(0).getCodeContext());
	}

	@Test
	void aRetrievedDocumentMayComeInlineAsBase64() throws Exception {
		// The Document element holds its content as base64 text instead of a MIME attachment, and
		// the last assertion expects that text to come back decoded as the bytes of hello.
		List<DocumentResponse> docs = new ResultParser().extractDocuments(soap("<xdsb:RetrieveDocumentSetResponse"
				+ " xmlns:xdsb='urn:ihe:iti:xds-b:2007' xmlns:rs='urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0'>"
				+ "<rs:RegistryResponse status='urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success'/>"
				+ "<xdsb:DocumentResponse><xdsb:RepositoryUniqueId>1.2.40.0.99.1.2</xdsb:RepositoryUniqueId>"
				+ "<xdsb:DocumentUniqueId>1.2.40.0.99.1.3.1</xdsb:DocumentUniqueId><xdsb:mimeType>text/plain</xdsb:mimeType>"
				+ "<xdsb:Document>aGVsbG8=</xdsb:Document></xdsb:DocumentResponse></xdsb:RetrieveDocumentSetResponse>"));

		assertEquals("1.2.40.0.99.1.3.1", docs.get(0).getDocumentUID());
		assertEquals("text/plain", docs.get(0).getMimeType());
		assertArrayEquals("hello".getBytes(), docs.get(0).getDocumentStream().readAllBytes());
	}

	@Test
	void eachFolderVersionHangsAtTheNextNewerOne() throws Exception {
		// The positional %1$s fills both the id suffix and the versionName, while the lid stays
		// urn:uuid:f1 for every copy, which makes them versions of one folder;
		// String.format(folder, 3) gives id urn:uuid:f3 and versionName 3.
		String folder = "<rim:RegistryPackage id='urn:uuid:f%1$s' lid='urn:uuid:f1'><rim:VersionInfo versionName='%1$s'/></rim:RegistryPackage>";
		// The versions are listed newest first (3, 2, 1).
		List<FolderItem> folders = new ResultParser().parseFolder(soap("<query:AdhocQueryResponse"
				+ " xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0'"
				+ " status='urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success'><rim:RegistryObjectList>"
				+ String.format(folder, 3) + String.format(folder, 2) + String.format(folder, 1)
				+ "</rim:RegistryObjectList></query:AdhocQueryResponse>"));

		// The assertions take the returned list in the order of the response, so index 0 is
		// version 3 and its previous version is f2, and index 1 is version 2 with f1.
		assertEquals("urn:uuid:f2", folders.get(0).getPreviousVersionFolder().getUUID());
		assertEquals("urn:uuid:f1", folders.get(1).getPreviousVersionFolder().getUUID());
	}

	@Test
	void anUnloadedRelatedDocumentIsAddedAsChildAlwaysAndAsParentOnlyWithHistory() {
		// An RPLC association that links urn:uuid:new to urn:uuid:old; in each call below, only
		// one of the two documents is in the loaded list.
		AssociationItem replaces = new AssociationItem(null, "urn:uuid:a1", "urn:uuid:new", "urn:uuid:old",
				"urn:ihe:iti:2007:AssociationType:RPLC");
		List<AssociationItem> assocs = Collections.singletonList(replaces);

		// Without history the unloaded old document is not added, so the loaded new one stays
		// first and gets no parent.
		PatientContent noHistory = new ResultParser().createDocumentRelationShip(assocs, null, null,
				Arrays.asList(new DocumentItem("urn:uuid:new")), new PatientContent(), false);
		assertEquals("urn:uuid:new", noHistory.getDocuments().get(0).getUUID());
		assertTrue(!noHistory.getDocuments().get(0).hasParentDocument());

		// With history the missing old document is added first as a placeholder with size -1, and
		// its child carries the association type cut to RPLC.
		PatientContent history = new ResultParser().createDocumentRelationShip(assocs, null, null,
				Arrays.asList(new DocumentItem("urn:uuid:new")), new PatientContent(), true);
		DocumentItem old = history.getDocuments().get(0);
		assertEquals("urn:uuid:old", old.getUUID());
		assertEquals(-1L, old.getSize());
		assertEquals("RPLC", old.getChildDocuments().get(0).getParentDocumentRelationship());

		// Here the old document is loaded and the new one is not; even without history the new one
		// is added as its child with size -1, and assertSame shows that the loaded item itself is
		// kept.
		DocumentItem loadedOld = new DocumentItem("urn:uuid:old");
		PatientContent forward = new ResultParser().createDocumentRelationShip(assocs, null, null, Arrays.asList(loadedOld),
				new PatientContent(), false);
		assertSame(loadedOld, forward.getDocuments().get(0));
		assertEquals(-1L, loadedOld.getChildDocuments().get(0).getSize());
	}
}
