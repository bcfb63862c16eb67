/*
 * Runs one full round trip against the test registry and repository. Two documents with metadata
 * built here are provided and registered, then found again by patient through a stored query,
 * retrieved and compared byte for byte, and finally removed, after which a retrieve must fail. The
 * shared metadata, submission set, status constants and consumer come from RegistryJobsTest, and
 * the endpoints come from XdsServers. The steps must run in this order, because the query only
 * finds the documents after the submit succeeds and the remove request uses the ids read back from
 * that query.
 */
package com.lanbelor.xds.source;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The source and consumer libraries against the repository and registry started from their
 * shipped configurations: provide and register (ITI-41), retrieve (ITI-43), remove (ITI-86).
 */
class RepositoryJobsTest {

	/**
	 * The same patient id goes on both entries, their source record target and the submission set,
	 * and is the query parameter; otherwise the query below would not return both documents.
	 */
	static final String PATIENT = "4712^^^&1.2.40.0.99.1&ISO";
	static final byte[] BINARY = { 0, 1, 2, (byte) 0xff, (byte) 0xfe, 10, 13, 0, 127 };

	/** Metadata for a provide-and-register: the repository adds repositoryUniqueId, size and hash. */
	static DocumentMetadataIntegrated metadata(String uniqueId, String mimeType) {
		DocumentMetadataIntegrated d = RegistryJobsTest.metadata(uniqueId, "Provided " + uniqueId);
		d.setPatientID(PATIENT);
		d.setSourceRecordTargetID(PATIENT);
		d.setMimeType(new MimeType(mimeType, mimeType));
		// Repository id, hash and size are cleared so the repository fills them in; the loop below
		// checks the size and repository id it set.
		d.setRepositoryUniqueID(null);
		d.setHash(null);
		d.setSize(null);
		return d;
	}

	@Test
	void provideAndRegisterThenRetrieveThenRemove() throws Exception {
		SoapEndpoint repository = XdsServers.repository();
		// One text and one binary document, so the retrieve is checked for both kinds of content.
		SourceDocumentItem[] items = { new SourceDocument("Entlassungsbrief\n".getBytes("UTF-8"), metadata("1.2.40.0.99.1.3.11", "text/plain")),
				new SourceDocument(BINARY, metadata("1.2.40.0.99.1.3.12", "application/octet-stream")) };
		SubmissionSetMetadata set = RegistryJobsTest.submissionSet();
		set.setPatientID(PATIENT);
		Document request = new MetadataCreator(items, set, null).createMetadata();

		assertEquals(RegistryJobsTest.SUCCESS, RegistryJobsTest.status(new XdsSourceRequest().request(request, items, repository,
				RegistryJobsTest.STL)));
		// Only the patient id and the approved status are given as filters. The count of exactly 2
		// holds because XdsServers starts both servers on recreated databases.
		List<DocumentItem> docs = RegistryJobsTest.consumer().getDocumentsForPatient(null, new DocumentEntryPatientId(PATIENT), null,
				null, null, null, null, null, null, null, null, null, null, RegistryJobsTest.APPROVED);
		assertEquals(2, docs.size());
		XdsStoredQuery retriever = new XdsStoredQuery(repository, RegistryJobsTest.STL);
		for (DocumentItem d : docs) {
			assertEquals(RegistryJobsTest.REPOSITORY, d.getRepositoryUniqueID());
			// The expected bytes are picked by unique id, since the test does not assume any order
			// of the query results.
			byte[] expected = d.getUniqueID().equals("1.2.40.0.99.1.3.11") ? "Entlassungsbrief\n".getBytes("UTF-8") : BINARY;
			// The registered size is the byte length, e.g. "Entlassungsbrief\n" in UTF-8 is 16
			// letters plus the newline, 17 bytes.
			assertEquals(expected.length, d.getSize());
			assertArrayEquals(expected, retriever.retrieveDocument(d).getDocumentStream().readAllBytes());
		}

		// The remove request is built by hand: one DocumentRequest per found document, holding its
		// repository and document unique ids.
		Document remove = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element rq = remove.createElementNS("urn:ihe:iti:rmd:2017", "rmd:RemoveDocumentsRequest");
		remove.appendChild(rq);
		for (DocumentItem d : docs) {
			Element doc = remove.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:DocumentRequest");
			rq.appendChild(doc);
			doc.appendChild(remove.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:RepositoryUniqueId"))
					.setTextContent(d.getRepositoryUniqueID());
			doc.appendChild(remove.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:DocumentUniqueId")).setTextContent(d.getUniqueID());
		}
		assertEquals(RegistryJobsTest.SUCCESS, RegistryJobsTest.status(new XdsUpdateRequest().removeDocuments(remove, repository,
				RegistryJobsTest.STL)));
		// Once removed, retrieving the first document makes the result parser throw.
		assertThrows(ResultParserException.class, () -> retriever.retrieveDocument(docs.get(0)));
	}
}
