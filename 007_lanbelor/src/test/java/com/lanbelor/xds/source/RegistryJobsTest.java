/*
 * Integration tests that drive the source and consumer libraries against a registry endpoint from
 * XdsServers. They register a two-document submission with a new folder, check it through several
 * stored queries, publish a replacement version, delete everything for the patient, register an
 * on-demand entry, and finally query an unknown patient. The tests run in @Order sequence, and
 * later ones depend on registry state and on the static UUIDs saved by the first test. Tests that
 * share an order number have no fixed order among themselves.
 */
package com.lanbelor.xds.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.CodeSchema;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.lanbelor.xds.source.io.XdsOnDemandRequest;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.lanbelor.xds.source.metadata.validation.OnDemandDocumentValidation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The source and consumer libraries against the registry started from its shipped configuration:
 * a submission registered (ITI-42) with a folder, found by a stored query of each builder kind and
 * parsed with its relationships, updated (ITI-57), deleted (ITI-62); an on-demand entry (ITI-61).
 */
@TestMethodOrder(OrderAnnotation.class)
class RegistryJobsTest {

	/**
	 * Patient id in HL7 CX form, id^^^&assigning-authority-OID&ISO. It is used as both the entry
	 * patient id and the source patient id.
	 */
	static final String PATIENT = "4711^^^&1.2.40.0.99.1&ISO";
	static final String REPOSITORY = "1.2.40.0.99.1.2";
	static final String SUCCESS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
	/**
	 * Status filters: APPROVED for normal queries, ALL so that deprecated versions are also found
	 * before deletion.
	 */
	static final String[] APPROVED = { "Approved" };
	static final String[] ALL = { "Approved", "Deprecated" };
	/**
	 * One logger instance, passed to every request and query.
	 */
	static final STLSoap STL = new STLSoapSysOut();

	/**
	 * Static because JUnit Jupiter creates a new test instance per method. Set by the order-1 test
	 * and read by later ones.
	 */
	static String docUUID;
	static String folderUUID;
	static String setUUID;

	/** Full document metadata of a text document of the test patient. */
	static DocumentMetadataIntegrated metadata(String uniqueId, String title) {
		DocumentMetadataIntegrated d = new DocumentMetadataIntegrated();
		d.setUniqueID(uniqueId);
		d.setPatientID(PATIENT);
		d.setName(title);
		d.setMimeType(new MimeType("text/plain", "Text"));
		d.setLanguageCode("de-AT");
		d.setSourceRecordTargetID(PATIENT);
		d.setCreationTime("20240105101500");
		d.setClassCode(new IHEClassification("11490-0", "Discharge summary", "2.16.840.1.113883.6.1"));
		d.setTypeCode(new IHEClassification("11490-0", "Discharge summary", "2.16.840.1.113883.6.1"));
		d.setPracticeSettingCode(new IHEClassification("F001", "General medicine", "1.2.40.0.34.5.12"));
		d.setHealthcareFacilityCode(new IHEClassification("300", "Hospital", "1.2.40.0.34.5.2"));
		d.setFormatCode(new IHEClassification("urn:ihe:iti:xds-sd:text:2008", "Text", "1.3.6.1.4.1.19376.1.2.3"));
		d.setConfidentialityCode(new ArrayList<IHEClassification>(
				Arrays.asList(new IHEClassification("N", "normal", "2.16.840.1.113883.5.25"))));
		d.setAuthor(Arrays.asList(new AuthorMetadata(null, "^Muster^Max", null)));
		d.setRepositoryUniqueID(REPOSITORY);
		d.setHash("4cf4f82d78b5e2aac35c31bca8cb79fe6bd6a41e");
		// 4 matches the byte length of "text" stored by item().
		d.setSize(4L);
		return d;
	}

	static SubmissionSetMetadata submissionSet() {
		SubmissionSetMetadata s = new SubmissionSetMetadata();
		s.setPatientID(PATIENT);
		s.setSourceID("1.2.40.0.99.1.5");
		s.setSubmissionTime("20240106090000");
		s.setContentTypeCode(new IHEClassification("34133-9", "Summary of episode note", "2.16.840.1.113883.6.1"));
		return s;
	}

	static SourceDocumentItem item(DocumentMetadataIntegrated d) {
		return new SourceDocument("text".getBytes(), d);
	}

	static String status(SOAPMessage rsp) throws Exception {
		// Reads the status attribute of the first RegistryResponse in the SOAP body. A response
		// without that element fails with a NullPointerException.
		return ((Element) rsp.getSOAPBody().getElementsByTagNameNS("*", "RegistryResponse").item(0)).getAttribute("status");
	}

	static XdsStoredQuery consumer() throws Exception {
		return new XdsStoredQuery(XdsServers.registry(), STL);
	}

	@Test
	@Order(1)
	void registerOnlyASubmissionWithAFolder() throws Exception {
		SoapEndpoint registry = XdsServers.registry();
		FolderMetadata folder = new FolderMetadata();
		folder.setPatientID(PATIENT);
		folder.setName("Stay 2024");
		folder.setCreateFolder(true);
		folder.addCodeList(new IHEClassification("11490-0", "Discharge summary", "2.16.840.1.113883.6.1"));
		SourceDocumentItem[] items = { item(metadata("1.2.40.0.99.1.3.1", "Letter")), item(metadata("1.2.40.0.99.1.3.2", "Report")) };
		SubmissionSetMetadata set = submissionSet();
		Document request = new MetadataCreator(items, set, folder).createMetadata();

		// Passes no document content, so only the metadata is registered.
		assertEquals(SUCCESS, status(new XdsSourceRequest().request(request, (SourceDocumentItem[]) null, registry, STL)));
		// These UUIDs exist only after createMetadata, which generated them and wrote them back
		// into the inputs.
		docUUID = items[0].getDocumentID();
		folderUUID = folder.getUUID();
		setUUID = set.getUUID();
	}

	@Test
	@Order(2)
	void findDocumentsGivesTheEntriesWithTheirMetadata() throws Exception {
		CodeQueryParameter letters = new CodeQueryParameter(
				new CodeSchema[] { new CodeSchema("11490-0", "2.16.840.1.113883.6.1") }, CodeQueryParameter.OR);
		List<DocumentItem> docs = consumer().getDocumentsForPatient(null, new DocumentEntryPatientId(PATIENT), letters, null, null,
				null, null, null, null, null, null, null, null, APPROVED);
		assertEquals(2, docs.size());
		// The order of the query results is not fixed, so the first document is picked by its
		// unique id.
		DocumentItem d = docs.get(0).getUniqueID().equals("1.2.40.0.99.1.3.1") ? docs.get(0) : docs.get(1);
		assertEquals(docUUID, d.getUUID());
		assertEquals("Letter", d.getName());
		assertEquals(PATIENT, d.getPatientID());
		assertEquals(REPOSITORY, d.getRepositoryUniqueID());
		assertEquals("text/plain", d.getMimeType().getMimeType());
		assertEquals("11490-0", d.getClassCode().getNodeRepresentation());
		// getSchema() returns a list, and its first element is the coding scheme.
		assertEquals("2.16.840.1.113883.5.25", d.getConfidentialityCode().get(0).getSchema().get(0));
		assertEquals("^Muster^Max", d.getAuthor().get(0).getAuthorPerson());
		assertEquals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", d.getDocumentStatus());
	}

	@Test
	@Order(3)
	void getAllLinksDocumentsToTheirSubmissionSetAndFolder() throws Exception {
		PatientContent all = consumer().getAllForPatient(null, PATIENT, APPROVED, APPROVED, APPROVED, null, null, false);
		assertEquals(2, all.getDocuments().size());
		assertEquals(1, all.getFolders().size());
		// Folder membership comes from the folder-to-document associations that MetadataCreator
		// writes when a folder is given.
		assertEquals(2, all.getFolders().get(0).getDocuments().size());
		for (DocumentItem d : all.getDocuments()) {
			assertEquals(setUUID, d.getSubmissionSet().getUUID());
		}
		assertEquals(setUUID, all.getFolders().get(0).getSubmissionSet().getUUID());
	}

	@Test
	@Order(3)
	void qualifiedGetAllLinksDocumentsToTheirSubmissionSetAndFolder() throws Exception {
		PatientContent all = new XdsQualifiedQuery(XdsServers.registry(), STL).getAll(null, new DocumentEntryPatientId(PATIENT),
				APPROVED, APPROVED, APPROVED, null, null, false);
		assertEquals(2, all.getDocuments().size());
		assertEquals(folderUUID, all.getFolders().get(0).getUUID());
		for (DocumentItem d : all.getDocuments()) {
			assertEquals(setUUID, d.getSubmissionSet().getUUID());
			assertTrue(all.getFolders().get(0).getDocuments().contains(d));
		}
	}

	@Test
	@Order(4)
	void folderAndSubmissionSetContents() throws Exception {
		FolderContent folder = consumer().getFolderContents(null, folderUUID, null, null, null, null);
		assertEquals("Stay 2024", folder.getFolder().getName());
		assertEquals(2, folder.getDocuments().size());
		assertEquals(setUUID, folder.getFolder().getSubmissionSet().getUUID());

		SubmissionSetContent set = consumer().getSubmissionSetContents(null, setUUID, null, null, null, null);
		assertEquals("1.2.40.0.99.1.5", set.getSubmissionSet().getSourceID());
		assertEquals(2, set.getDocuments().size());
		for (DocumentItem d : set.getDocuments()) {
			// The parsed result is expected to share one SubmissionSet object among all of its
			// documents, not equal copies.
			assertSame(set.getSubmissionSet(), d.getSubmissionSet());
		}
	}

	@Test
	@Order(4)
	void getFoldersFindsAFolderByItsLogicalId() throws Exception {
		List<FolderItem> folders = consumer().getFolders(null, null, null, new String[] { folderUUID }, null, null);
		assertEquals(1, folders.size());
		assertEquals("Stay 2024", folders.get(0).getName());
	}

	@Test
	@Order(4)
	void foldersForMultiplePatientsAreFoundAndPaged() throws Exception {
		String[] patients = { PATIENT, "4799^^^&1.2.40.0.99.1&ISO" };
		CodeQueryParameter stays = new CodeQueryParameter(
				new CodeSchema[] { new CodeSchema("11490-0", "2.16.840.1.113883.6.1") }, CodeQueryParameter.OR);
		List<FolderItem> ofAnyPatient = consumer().getFoldersForMultiplePatients(null, null, null, stays, APPROVED, null);
		assertTrue(ofAnyPatient.stream().anyMatch(f -> f.getUUID().equals(folderUUID)), ofAnyPatient.toString());
		assertEquals(0, consumer().getFoldersForMultiplePatientsWithPaging(null, patients, null, stays, APPROVED, "2", "1", "1").getFolders().size());
	}

	@Test
	@Order(5)
	void updateMakesANewVersionLinkedToThePrevious() throws Exception {
		// Same unique id as the first letter with a new title, to act as its replacement version.
		DocumentMetadataIntegrated d = metadata("1.2.40.0.99.1.3.1", "Letter, corrected");
		SourceDocumentItem[] items = { item(d) };
		Document request = new MetadataCreator(items, submissionSet(), null).createMetadata();
		// ITI-57: the new version carries the logical id and version of the one it replaces
		Element entry = (Element) request.getElementsByTagNameNS("*", "ExtrinsicObject").item(0);
		// The new entry's logical id points at the first version's UUID.
		entry.setAttribute("lid", docUUID);
		Element version = request.createElementNS(entry.getNamespaceURI(), "rim:VersionInfo");
		version.setAttribute("versionName", "1");
		// Placed after the slots and Name, before the first Classification. The test metadata
		// always has a class code, so item(0) exists.
		entry.insertBefore(version, entry.getElementsByTagNameNS("*", "Classification").item(0));
		// The first Association in the request is the set-to-entry HasMember, because
		// MetadataCreator writes it right after the entry.
		Element member = (Element) request.getElementsByTagNameNS("*", "Association").item(0);
		// Cloning the SubmissionSetStatus slot reuses its Slot/ValueList/Value structure, which is
		// then renamed to PreviousVersion with value 1.
		Element slot = (Element) member.getElementsByTagNameNS("*", "Slot").item(0).cloneNode(true);
		slot.setAttribute("name", "PreviousVersion");
		slot.getElementsByTagNameNS("*", "Value").item(0).setTextContent("1");
		member.appendChild(slot);

		assertEquals(SUCCESS, status(new XdsUpdateRequest().updateDocumentSet(request, XdsServers.registry(), STL)));
		// Querying by the logical id returns both versions.
		List<DocumentItem> versions = consumer().getDocuments(null, null, null, new String[] { docUUID }, null, null);
		assertEquals(2, versions.size());
		DocumentItem newest = versions.get(0).getVersion().equals("2") ? versions.get(0) : versions.get(1);
		assertEquals("Letter, corrected", newest.getName());
		assertEquals(docUUID, newest.getPreviousVersionDocument().getUUID());
		assertEquals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated", newest.getPreviousVersionDocument().getDocumentStatus());
	}

	@Test
	@Order(6)
	void deleteRemovesTheSubmissions() throws Exception {
		Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element remove = request.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0", "lcm:RemoveObjectsRequest");
		request.appendChild(remove);
		Element refs = request.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:ObjectRefList");
		remove.appendChild(refs);
		// every object of the patient's submissions is the source or target of an association
		Set<String> ids = new TreeSet<String>();
		// ALL includes Deprecated, so the replaced first version is removed too.
		for (AssociationItem a : consumer().getAllForPatient(null, PATIENT, ALL, ALL, ALL, null, null, true).getAssociations()) {
			ids.addAll(Arrays.asList(a.getId(), a.getSource(), a.getTarget()));
		}
		for (String id : ids) {
			Element ref = request.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:ObjectRef");
			ref.setAttribute("id", id);
			refs.appendChild(ref);
		}

		assertEquals(SUCCESS, status(new XdsUpdateRequest().deleteDocumentSet(request, XdsServers.registry(), STL)));
		PatientContent all = consumer().getAllForPatient(null, PATIENT, ALL, ALL, ALL, null, null, true);
		// Runs before the on-demand test, so the patient must have no documents, folders or
		// associations left.
		assertTrue(all.getDocuments().isEmpty() && all.getFolders().isEmpty() && all.getAssociations().isEmpty());
	}

	@Test
	@Order(7)
	void registerAnOnDemandEntry() throws Exception {
		DocumentMetadataIntegrated d = metadata("1.2.40.0.99.1.3.9", "Current medication");
		// Hash and size are cleared for the on-demand entry. A null size writes no size slot.
		d.setHash(null);
		d.setSize(null);
		d.setSourceRecordTargetInfo(Arrays.asList("PID-5|Muster^Max"));
		MetadataCreator creator = new MetadataCreator(new SourceDocumentItem[] { item(d) }, submissionSet(), null);
		// This validator makes MetadataCreator write the on-demand objectType.
		creator.setDocumentValidator(new OnDemandDocumentValidation());
		SoapEndpoint registry = XdsServers.registry();

		assertEquals(SUCCESS, status(new XdsOnDemandRequest().registerOnDemandDocumentEntry(creator.createMetadata(),
				new XdsB12Endpoint(registry.wse(), null), STL)));
		// d.getUUID() is available here because createMetadata assigned the UUID.
		List<DocumentItem> docs = consumer().getDocuments(null, new String[] { d.getUUID() }, null, null);
		// The registry must report the entry with this fixed object type URN.
		assertEquals("urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248", docs.get(0).getObjectType());
	}

	@Test
	@Order(8)
	void anUnknownPatientHasNoDocuments() throws Exception {
		// Runs last, with a patient id that no test registered.
		assertTrue(consumer().getDocumentsForPatient(null, new DocumentEntryPatientId("999^^^&1.2.40.0.99.1&ISO"), null, null, null,
				null, null, null, null, null, null, null, null, APPROVED).isEmpty());
	}
}
