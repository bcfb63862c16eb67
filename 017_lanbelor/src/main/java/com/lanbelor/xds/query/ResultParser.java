/*
 * Turns registry SOAP responses into linked item objects. body() finds the AdhocQueryResponse and
 * readErrors() checks its status, throwing on Failure and keeping the RegistryErrors on
 * PartialSuccess. parse() then sorts the RIM elements of the RegistryObjectList into documents,
 * packages and associations. Each public parse method maps those with document(),
 * submissionSets(), folders() and associations(), then joins them through
 * setDocumentRelationShip() and/or link(). partialErrors is the only shared state and is replaced
 * on every parse, so getPartialSuccessErrorList() reflects the last response read.
 * extractDocuments() handles retrieve responses, taking each document's bytes from an MTOM
 * attachment or from inline base64.
 */
package com.lanbelor.xds.query;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.metadata.IntendedRecipient;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.BaseContent;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses the responses of the stored queries (AdhocQueryResponse) into the item classes of the
 * consumer, links their relationships and extracts the documents of a retrieve response. The
 * RegistryErrors of a PartialSuccess response are kept until the next parse.
 */
public class ResultParser {

	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	private static final String RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	private static final String XDS_B = "urn:ihe:iti:xds-b:2007";
	/**
	 * HAS_MEMBER is matched with endsWith, so both the short "HasMember" and a full URN ending in
	 * it count as membership.
	 */
	private static final String HAS_MEMBER = "HasMember";

	/**
	 * Replaced by a new list at the start of every readErrors call, and filled only when that
	 * response's status contains PartialSuccess; after a Failure or Success it is empty.
	 */
	private List<PartialError> partialErrors = new ArrayList<PartialError>();

	/**
	 * Returns the field itself, so a later parse on this instance swaps in a different list rather
	 * than changing the one a caller already holds.
	 */
	public List<PartialError> getPartialSuccessErrorList() {
		return this.partialErrors;
	}

	/**
	 * Documents only, with version links from documents() and every association whose source or
	 * target is one of them; submission sets and folders are parsed but not linked.
	 */
	public List<DocumentItem> parseDocument(SOAPMessage response) throws SException {
		ResultParsedObjects objects = parse(response);
		List<DocumentItem> documents = documents(objects);
		setDocumentRelationShip(documents, associations(objects));
		return documents;
	}

	/**
	 * For ObjectRef results: each direct ObjectRef child gives its id and optional home attribute.
	 * A response without a RegistryObjectList yields an empty list, because children() of null is
	 * empty.
	 */
	public List<ObjectRef> parseUUIDs(SOAPMessage response) throws SException {
		List<ObjectRef> refs = new ArrayList<ObjectRef>();
		for (Element e : children(registryObjectList(body(response)), RIM, "ObjectRef")) {
			refs.add(new ObjectRef(e.getAttribute("id"), attr(e, "home")));
		}
		return refs;
	}

	public List<AssociationItem> parseDocumentRelationShip(SOAPMessage response) throws SException {
		return associations(parse(response));
	}

	public List<FolderItem> parseFolder(SOAPMessage response) throws SException {
		return folders(parse(response));
	}

	public List<SubmissionSetItem> parseSubmissionSet(SOAPMessage response) throws SException {
		return submissionSets(parse(response));
	}

	/**
	 * Without history, a relation whose target document is not in the response is skipped rather
	 * than creating a placeholder parent.
	 */
	public PatientContent parseAll(SOAPMessage response) throws SException {
		return parseAll(response, false);
	}

	/**
	 * GetAll and paged results: documents, submission sets, folders and associations, linked.
	 */
	public PatientContent parseAll(SOAPMessage response, boolean includeHistory) throws SException {
		ResultParsedObjects objects = parse(response);
		List<DocumentItem> documents = documents(objects);
		List<AssociationItem> associations = associations(objects);
		// Associations are attached to the documents before link runs, so link works on documents
		// that already carry them.
		setDocumentRelationShip(documents, associations);
		PatientContent content = createDocumentRelationShip(associations, submissionSets(objects), folders(objects),
				documents, new PatientContent(), includeHistory);
		// The patient id is taken from the first document only; with no documents it stays null.
		content.setPatientID(documents.isEmpty() ? null : documents.get(0).getPatientID());
		return content;
	}

	/**
	 * Unlike parseAll, documents are not given their associations up front, only those that link
	 * adds.
	 */
	public PatientContent parseAllFolders(SOAPMessage response) throws SException {
		ResultParsedObjects objects = parse(response);
		return createDocumentRelationShip(associations(objects), submissionSets(objects), folders(objects),
				documents(objects), new PatientContent());
	}

	public PatientContent parseAllSubmissionSets(SOAPMessage response) throws SException {
		ResultParsedObjects objects = parse(response);
		return createDocumentRelationShip(associations(objects), submissionSets(objects), folders(objects),
				documents(objects), new PatientContent());
	}

	public PatientContent parseDocumentsAndRelation(SOAPMessage response) throws SException {
		ResultParsedObjects objects = parse(response);
		List<DocumentItem> documents = documents(objects);
		List<AssociationItem> associations = associations(objects);
		setDocumentRelationShip(documents, associations);
		// Folders are passed as null, so link builds an empty folder map: folder HasMember
		// associations are not applied and no folders reach the content.
		return createDocumentRelationShip(associations, submissionSets(objects), null, documents, new PatientContent());
	}

	/**
	 * GetSubmissionSetAndContents: the submission set with its folders and documents.
	 */
	public SubmissionSetContent parseSubmissionSetContent(SOAPMessage response) throws SException {
		ResultParsedObjects objects = parse(response);
		List<SubmissionSetItem> submissionSets = submissionSets(objects);
		SubmissionSetContent content = new SubmissionSetContent();
		link(associations(objects), submissionSets, folders(objects), documents(objects), content, false);
		// Only the first submission set is set as the main one; any others are still added to the
		// content by link.
		content.setSubmissionSet(submissionSets.isEmpty() ? null : submissionSets.get(0));
		return content;
	}

	/**
	 * GetFolderAndContents: the folder (first in the folder list) with its documents.
	 */
	public FolderContent parseFolderContent(SOAPMessage response) throws SException {
		// The content is filled only through link, with includeHistory off.
		ResultParsedObjects objects = parse(response);
		FolderContent content = new FolderContent();
		link(associations(objects), submissionSets(objects), folders(objects), documents(objects), content, false);
		return content;
	}

	/**
	 * Gives every document the associations that have it as source or target.
	 */
	public void setDocumentRelationShip(List<DocumentItem> documents, List<AssociationItem> associations) {
		// With either list null, nothing happens and the documents keep whatever associations they
		// had.
		if (documents == null || associations == null) {
			return;
		}
		for (DocumentItem document : documents) {
			for (AssociationItem association : associations) {
				// An association touching a document on both ends (source equals target) is still
				// added once, because the two tests are joined by ||. Example: for document A,
				// both A→B and C→A are added.
				if (document.getUUID().equals(association.getSource()) || document.getUUID().equals(association.getTarget())) {
					document.addAssociationItem(association);
				}
			}
		}
	}

	public PatientContent createDocumentRelationShip(List<AssociationItem> associations, List<SubmissionSetItem> submissions,
			List<FolderItem> folders, List<DocumentItem> documents, PatientContent content) {
		return createDocumentRelationShip(associations, submissions, folders, documents, content, false);
	}

	/**
	 * Links the items by their associations and fills the content: HasMember from a submission set
	 * gives the document or folder its submission set, HasMember from a folder puts the document
	 * into the folder, a document relationship (RPLC, APND, XFRM, XFRM_RPLC, signs, IsSnapshotOf)
	 * makes the source document a child of the target document. A related document that is not in
	 * the list is added as an unloaded DocumentItem (size -1): a child always, a parent only with
	 * includeHistory. Older versions of a logical id hang at the newest as previous versions. The
	 * content gets the documents without parent that are no older version, all folders, submission
	 * sets and associations.
	 */
	public PatientContent createDocumentRelationShip(List<AssociationItem> associations, List<SubmissionSetItem> submissions,
			List<FolderItem> folders, List<DocumentItem> documents, PatientContent content, boolean includeHistory) {
		// link does all the work; content is returned as passed in, now filled.
		link(associations, submissions, folders, documents, content, includeHistory);
		return content;
	}

	/**
	 * The documents of a RetrieveDocumentSetResponse (or imaging retrieve response): each
	 * DocumentResponse with its content from the MTOM attachment its xop:Include names, or from
	 * inline base64. A Failure response throws with its first error code.
	 */
	public List<DocumentResponse> extractDocuments(SOAPMessage response)
			throws SException, SOAPException, IOException, MessagingException {
		// The first element of the SOAP body is taken as the retrieve response; its namespace and
		// name are not checked.
		Element rsp = firstElement(response.getSOAPBody());
		if (rsp == null) {
			throw new ResultParserException("Retrieve response has no body element");
		}
		Element registryResponse = child(rsp, RS, "RegistryResponse");
		// The status is read from the RegistryResponse child when present, otherwise from the
		// response element itself. A Failure status throws here, before any document is read, and
		// this also resets partialErrors.
		readErrors(registryResponse != null ? registryResponse : rsp);
		List<DocumentResponse> result = new ArrayList<DocumentResponse>();
		for (Element d : children(rsp, XDS_B, "DocumentResponse")) {
			Element document = child(d, XDS_B, "Document");
			InputStream content = null;
			if (document != null) {
				// Any element inside Document is treated as the include and its href is resolved
				// as an attachment; with no child element the text is base64. The MIME decoder
				// ignores line breaks in the encoded text.
				Element include = firstElement(document);
				content = include != null ? attachment(response, include.getAttribute("href"))
						: new ByteArrayInputStream(Base64.getMimeDecoder().decode(document.getTextContent().trim()));
			}
			// Fields are found by local name in any namespace; a missing one is null. A
			// DocumentResponse without a Document child gets null content.
			result.add(new DocumentResponse(text(d, "HomeCommunityId"), text(d, "RepositoryUniqueId"), text(d, "DocumentUniqueId"),
					text(d, "NewDocumentUniqueId"), text(d, "NewRepositoryUniqueId"), text(d, "mimeType"), content));
		}
		return result;
	}

	// ---------------------------------------------------------------- parsing

	private ResultParsedObjects parse(SOAPMessage response) throws SException {
		Element list = registryObjectList(body(response));
		ResultParsedObjects objects = new ResultParsedObjects();
		// A missing RegistryObjectList gives empty lists instead of an error.
		for (Node n = list != null ? list.getFirstChild() : null; n != null; n = n.getNextSibling()) {
			// Non-RIM elements and other RIM types, such as ObjectRef or list-level Classification
			// elements, are not collected here. classifications() later finds those
			// Classifications as siblings.
			if (!(n instanceof Element) || !RIM.equals(n.getNamespaceURI())) {
				continue;
			}
			String name = n.getLocalName();
			if (name.equals("ExtrinsicObject")) {
				objects.addDocument(n);
			} else if (name.equals("RegistryPackage")) {
				objects.addSubmissionOrFolder(n);
			} else if (name.equals("Association")) {
				objects.addAssociation(n);
			}
		}
		return objects;
	}

	/** The AdhocQueryResponse; keeps its RegistryErrors when it is a PartialSuccess. */
	private Element body(SOAPMessage response) throws SException {
		Element rsp;
		try {
			// A null response or a body with no element ends in the same "AdhocQueryResponse
			// missing" exception below. A SOAPException is wrapped so callers only see
			// ResultParserException.
			rsp = response != null ? firstElement(response.getSOAPBody()) : null;
		} catch (SOAPException e) {
			throw new ResultParserException(e.getMessage(), e);
		}
		// Only the local name is compared, so a same-named element in any namespace passes.
		if (rsp == null || !rsp.getLocalName().equals("AdhocQueryResponse")) {
			throw new ResultParserException("Result is not valid, mandatory tag AdhocQueryResponse missing!");
		}
		readErrors(rsp);
		return rsp;
	}

	/**
	 * RegistryErrors are gathered from all descendants of the response, not just its direct
	 * children.
	 */
	private void readErrors(Element response) throws SException {
		this.partialErrors = new ArrayList<PartialError>();
		// getAttribute gives "" when status is absent, so such a response neither throws nor keeps
		// errors.
		String status = response.getAttribute("status");
		List<PartialError> errors = new ArrayList<PartialError>();
		for (int i = 0; i < response.getElementsByTagNameNS(RS, "RegistryError").getLength(); i++) {
			Element e = (Element) response.getElementsByTagNameNS(RS, "RegistryError").item(i);
			PartialError error = new PartialError();
			error.setErrorCode(attr(e, "errorCode"));
			error.setCodeContext(attr(e, "codeContext"));
			error.setSeverity(attr(e, "severity"));
			error.setLocation(attr(e, "location"));
			error.setStacktrace(e.getTextContent());
			errors.add(error);
		}
		// Example: a Failure status with no RegistryError gives "Response status: " plus the
		// status. With errors, only the first one's code and codeContext go into the message.
		if (status.contains("Failure")) {
			throw new ResultParserException(errors.isEmpty() ? "Response status: " + status
					: "RegistryErrorCode: " + errors.get(0).getErrorCode() + " " + errors.get(0).getCodeContext());
		}
		// Checked after Failure; "PartialSuccess" does not contain "Failure", so the two cases do
		// not overlap.
		if (status.contains("PartialSuccess")) {
			this.partialErrors = errors;
		}
	}

	private Element registryObjectList(Element rsp) {
		return child(rsp, RIM, "RegistryObjectList");
	}

	private List<DocumentItem> documents(ResultParsedObjects objects) {
		List<DocumentItem> documents = new ArrayList<DocumentItem>();
		for (Node n : objects.getDocuments()) {
			documents.add(document((Element) n));
		}
		// Version links are set after every document is built, because a document's previous
		// version may appear later in the list.
		linkVersions(documents);
		return documents;
	}

	private DocumentItem document(Element e) {
		// attr() gives null for an absent attribute, while getAttribute, used here for id, gives
		// "".
		DocumentItem d = new DocumentItem(e.getAttribute("id"));
		d.setDocumentStatus(attr(e, "status"));
		d.setLogicalID(attr(e, "lid"));
		d.setHomeCommunityID(attr(e, "home"));
		d.setObjectType(attr(e, "objectType"));
		d.setVersion(version(e));
		d.setName(localized(e, "Name"));
		d.setDescription(localized(e, "Description"));
		if (attr(e, "mimeType") != null) {
			// The same mimeType value fills both arguments of MimeType.
			d.setMimeType(new MimeType(e.getAttribute("mimeType"), e.getAttribute("mimeType")));
		}
		d.setUniqueID(externalIdentifier(e, Identifier.DocumentUniqueID));
		d.setPatientID(externalIdentifier(e, Identifier.DocumentPatientID));
		for (Element slot : children(e, RIM, "Slot")) {
			String name = slot.getAttribute("name");
			List<String> values = values(slot);
			// Single-valued slots keep only the first value; sourcePatientInfo, referenceIdList
			// and any unknown slot name keep the full list.
			String value = values.isEmpty() ? null : values.get(0);
			if (name.equals("creationTime")) {
				d.setCreationTime(value);
			} else if (name.equals("serviceStartTime")) {
				d.setServiceStartTime(value);
			} else if (name.equals("serviceStopTime")) {
				d.setServiceStopTime(value);
			} else if (name.equals("languageCode")) {
				d.setLanguageCode(value);
			} else if (name.equals("legalAuthenticator")) {
				d.setLegalAuthenticator(value);
			} else if (name.equals("sourcePatientId")) {
				d.setSourceRecordTargetID(value);
			} else if (name.equals("sourcePatientInfo")) {
				d.setSourceRecordTargetInfo(values);
			} else if (name.equals("hash")) {
				d.setHash(value);
			} else if (name.equals("size")) {
				// The size text is trimmed and parsed as a long; a non-numeric value throws
				// NumberFormatException out of the parse.
				d.setSize(value != null ? Long.valueOf(value.trim()) : null);
			} else if (name.equals("repositoryUniqueId")) {
				d.setRepositoryUniqueID(value);
			} else if (name.equals("URI")) {
				d.setURI(value);
			} else if (name.equals("documentAvailability")) {
				d.setDocumentAvailability(value);
			} else if (name.equals("urn:ihe:iti:xds:2013:referenceIdList")) {
				d.setReferenceIdList(values);
			} else {
				d.setCustomSlot(name, values);
			}
		}
		List<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
		// Classifications come from inside the ExtrinsicObject and from list-level siblings that
		// name it; schemes not listed here are ignored. Confidentiality and event codes may
		// repeat, the other codes keep the last one seen.
		for (Element c : classifications(e)) {
			String scheme = c.getAttribute("classificationScheme");
			if (scheme.equals(Identifier.DocumentEntryAuthorDescription)) {
				authors.add(author(c));
			} else if (scheme.equals(Identifier.ClassCode)) {
				d.setClassCode(code(c));
			} else if (scheme.equals(Identifier.TypeCode)) {
				d.setTypeCode(code(c));
			} else if (scheme.equals(Identifier.FormatCode)) {
				d.setFormatCode(code(c));
			} else if (scheme.equals(Identifier.PracticeSettingCode)) {
				d.setPracticeSettingCode(code(c));
			} else if (scheme.equals(Identifier.HealthcareFacilityTypeCode)) {
				d.setHealthcareFacilityCode(code(c));
			} else if (scheme.equals(Identifier.ConfidentialityCode)) {
				d.addConfidentialityCode(code(c));
			} else if (scheme.equals(Identifier.EventCode)) {
				d.getEventCode().add(code(c));
			}
		}
		// The author list is set only when at least one author classification was found; otherwise
		// the item keeps its default.
		if (!authors.isEmpty()) {
			d.setAuthor(authors);
		}
		return d;
	}

	private List<SubmissionSetItem> submissionSets(ResultParsedObjects objects) {
		List<SubmissionSetItem> sets = new ArrayList<SubmissionSetItem>();
		for (Node n : objects.getSubmissionsAndFolders()) {
			Element e = (Element) n;
			// A package is either a submission set or a folder; folders() takes the complement
			// with the same test, so each package lands in exactly one list.
			if (!isSubmissionSet(e)) {
				continue;
			}
			SubmissionSetItem s = new SubmissionSetItem(e.getAttribute("id"));
			s.setHomeCommunityID(attr(e, "home"));
			s.setName(localized(e, "Name"));
			s.setDescription(localized(e, "Description"));
			s.setUniqueID(externalIdentifier(e, Identifier.SubmissionSetUniqueID));
			s.setPatientID(externalIdentifier(e, Identifier.SubmissionSetPatientID));
			s.setSourceID(externalIdentifier(e, Identifier.SubmissionSetSourceID));
			s.setSubmissionTime(slot(e, "submissionTime"));
			List<IntendedRecipient> recipients = new ArrayList<IntendedRecipient>();
			// Every value of the intendedRecipient slot becomes its own IntendedRecipient.
			for (String r : slotValues(e, "intendedRecipient")) {
				recipients.add(new IntendedRecipient(r));
			}
			if (!recipients.isEmpty()) {
				s.setIntendedRecipients(recipients);
			}
			List<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
			for (Element c : classifications(e)) {
				String scheme = c.getAttribute("classificationScheme");
				if (scheme.equals(Identifier.SubmissionSetAuthorDescription)) {
					authors.add(author(c));
				} else if (scheme.equals(Identifier.ContentTypeCode)) {
					s.setContentTypeCode(code(c));
				}
			}
			if (!authors.isEmpty()) {
				s.setAuthor(authors);
			}
			sets.add(s);
		}
		return sets;
	}

	private List<FolderItem> folders(ResultParsedObjects objects) {
		List<FolderItem> folders = new ArrayList<FolderItem>();
		for (Node n : objects.getSubmissionsAndFolders()) {
			Element e = (Element) n;
			if (isSubmissionSet(e)) {
				continue;
			}
			FolderItem f = new FolderItem(e.getAttribute("id"));
			f.setFolderStatus(attr(e, "status"));
			f.setLogicalID(attr(e, "lid"));
			f.setVersion(version(e));
			f.setHomeCommunityID(attr(e, "home"));
			f.setName(localized(e, "Name"));
			f.setDescription(localized(e, "Description"));
			f.setUniqueID(externalIdentifier(e, Identifier.FolderUniqueID));
			f.setPatientID(externalIdentifier(e, Identifier.FolderPatientID));
			f.setLastUpdateTime(slot(e, "lastUpdateTime"));
			for (Element c : classifications(e)) {
				if (c.getAttribute("classificationScheme").equals(Identifier.CodeList)) {
					f.addCodeList(code(c));
				}
			}
			folders.add(f);
		}
		// older versions of a folder hang at the newest one
		Map<String, FolderItem> newest = new HashMap<String, FolderItem>();
		List<FolderItem> byVersion = new ArrayList<FolderItem>(folders);
		// Sorted ascending by numeric version on a copy, so the returned list keeps document
		// order. Example: lid L with versions 1, 2 and 3 gives 3 → 2 → 1 as previous-version
		// links.
		byVersion.sort((a, b) -> Double.compare(versionOf(a.getVersion()), versionOf(b.getVersion())));
		for (FolderItem f : byVersion) {
			// A folder with no logical id is stored under the null key and never linked; each such
			// folder replaces the last one there.
			FolderItem other = f.getLogicalID() != null ? newest.get(f.getLogicalID()) : null;
			if (other == null) {
				newest.put(f.getLogicalID(), f);
			} else if (versionOf(f.getVersion()) > versionOf(other.getVersion())) {
				f.setPreviousVersionFolder(other);
				newest.put(f.getLogicalID(), f);
			} else {
				other.setPreviousVersionFolder(f);
			}
		}
		return folders;
	}

	/** A RegistryPackage is a submission set by its unique id scheme or its classification node. */
	private boolean isSubmissionSet(Element e) {
		// First test: an ExternalIdentifier with the submission set unique id scheme. Second test:
		// an own or sibling Classification whose classificationNode is Identifier.SubmissionSet.
		if (externalIdentifier(e, Identifier.SubmissionSetUniqueID) != null) {
			return true;
		}
		for (Element c : classifications(e)) {
			if (Identifier.SubmissionSet.equals(c.getAttribute("classificationNode"))) {
				return true;
			}
		}
		return false;
	}

	private List<AssociationItem> associations(ResultParsedObjects objects) {
		List<AssociationItem> associations = new ArrayList<AssociationItem>();
		for (Node n : objects.getAssociation()) {
			Element e = (Element) n;
			// status comes through attr() and may be null; the other attributes use getAttribute
			// and are "" when absent.
			AssociationItem a = new AssociationItem(attr(e, "status"), e.getAttribute("id"), e.getAttribute("sourceObject"),
					e.getAttribute("targetObject"), e.getAttribute("associationType"));
			// The first value of the SubmissionSetStatus slot is stored as the object relation.
			a.setObjectRelation(slot(e, "SubmissionSetStatus"));
			associations.add(a);
		}
		return associations;
	}

	private AuthorMetadata author(Element c) {
		// Multi-valued author slots become null instead of an empty list; authorPerson keeps only
		// its first value.
		AuthorMetadata a = new AuthorMetadata(nonEmpty(slotValues(c, "authorInstitution")), slot(c, "authorPerson"),
				nonEmpty(slotValues(c, "authorTelecommunication")));
		a.setAuthorRole(nonEmpty(slotValues(c, "authorRole")));
		a.setAuthorSpeciality(nonEmpty(slotValues(c, "authorSpecialty")));
		return a;
	}

	private IHEClassification code(Element c) {
		// The code is nodeRepresentation, the display name is the Name's LocalizedString, and
		// codingScheme stays a list that may be empty.
		return new IHEClassification(attr(c, "nodeRepresentation"), localized(c, "Name"), slotValues(c, "codingScheme"));
	}

	// ---------------------------------------------------------------- linking

	/** Newer versions of a logical id get the next older one as previous version. */
	private void linkVersions(List<DocumentItem> documents) {
		// Documents are grouped by logical id in first-seen order; documents without a logical id
		// are skipped.
		Map<String, List<DocumentItem>> byLid = new LinkedHashMap<String, List<DocumentItem>>();
		for (DocumentItem d : documents) {
			if (d.getLogicalID() != null) {
				byLid.computeIfAbsent(d.getLogicalID(), k -> new ArrayList<DocumentItem>()).add(d);
			}
		}
		for (List<DocumentItem> versions : byLid.values()) {
			// Example: versions "2", "1", "3" sort to 1, 2, 3, so 2 gets 1 and 3 gets 2 as
			// previous version. A version parsed as 0 sorts first.
			versions.sort((a, b) -> Double.compare(versionOf(a.getVersion()), versionOf(b.getVersion())));
			for (int i = 1; i < versions.size(); i++) {
				versions.get(i).setPreviousVersionDocument(versions.get(i - 1));
			}
		}
	}

	private void link(List<AssociationItem> associations, List<SubmissionSetItem> submissions, List<FolderItem> folders,
			List<DocumentItem> documents, BaseContent content, boolean includeHistory) {
		// Keyed by UUID in list order, so content documents keep the response order; a repeated
		// UUID keeps the later item.
		Map<String, DocumentItem> docs = new LinkedHashMap<String, DocumentItem>();
		List<DocumentItem> older = new ArrayList<DocumentItem>();
		for (DocumentItem d : documents != null ? documents : new ArrayList<DocumentItem>()) {
			docs.put(d.getUUID(), d);
			if (d.getPreviousVersionDocument() != null) {
				// Each document that is some other document's previous version is collected here,
				// so only the newest of a version chain reaches the content top level.
				older.add(d.getPreviousVersionDocument());
			}
		}
		Map<String, SubmissionSetItem> sets = new HashMap<String, SubmissionSetItem>();
		for (SubmissionSetItem s : submissions != null ? submissions : new ArrayList<SubmissionSetItem>()) {
			sets.put(s.getUUID(), s);
		}
		Map<String, FolderItem> fols = new HashMap<String, FolderItem>();
		for (FolderItem f : folders != null ? folders : new ArrayList<FolderItem>()) {
			fols.put(f.getUUID(), f);
		}
		Map<String, AssociationItem> assocs = new HashMap<String, AssociationItem>();
		for (AssociationItem a : associations != null ? associations : new ArrayList<AssociationItem>()) {
			assocs.put(a.getId(), a);
		}
		for (AssociationItem a : assocs.values()) {
			// A null association type becomes "" so endsWith and isRelation can be called safely.
			String type = a.getAssociationType() != null ? a.getAssociationType() : "";
			if (type.endsWith(HAS_MEMBER) && sets.containsKey(a.getSource())) {
				SubmissionSetItem s = sets.get(a.getSource());
				s.addAssociationItem(a);
				a.setSubmissionSet(s);
				if (docs.containsKey(a.getTarget())) {
					// Only document members raise the submission set's reference counter; folder
					// and association members do not.
					docs.get(a.getTarget()).setSubmissionSet(s);
					s.increaseReferenceCounter();
				} else if (fols.containsKey(a.getTarget())) {
					fols.get(a.getTarget()).setSubmissionSet(s);
				} else if (assocs.containsKey(a.getTarget())) {
					a.setAssociationItem(assocs.get(a.getTarget()));
					assocs.get(a.getTarget()).setSubmissionSet(s);
				}
			} else if (type.endsWith(HAS_MEMBER) && fols.containsKey(a.getSource())) {
				FolderItem f = fols.get(a.getSource());
				f.addAssociationItem(a);
				if (docs.containsKey(a.getTarget())) {
					f.addDocument(docs.get(a.getTarget()));
					docs.get(a.getTarget()).addAssociationItem(a);
				}
			} else if (Identifier.isRelation(type) && (docs.containsKey(a.getSource()) || docs.containsKey(a.getTarget()))) {
				// A relation whose target is unknown is kept only with includeHistory; a relation
				// from an unknown source to a known target is always kept.
				if (!docs.containsKey(a.getTarget()) && !includeHistory) {
					continue;
				}
				// A missing end becomes a new DocumentItem built from its UUID alone. It joins
				// docs and can reach the content as a top-level document if it has no parent.
				DocumentItem child = docs.computeIfAbsent(a.getSource(), DocumentItem::new);
				DocumentItem parent = docs.computeIfAbsent(a.getTarget(), DocumentItem::new);
				child.addAssociationItem(a);
				parent.addAssociationItem(a);
				child.setParentDocumentID(parent.getUUID());
				// The relationship name is the text after the last colon, e.g.
				// "urn:ihe:iti:2007:AssociationType:RPLC" gives "RPLC". Without a colon the whole
				// type is kept.
				child.setParentDocumentRelationship(type.substring(type.lastIndexOf(':') + 1));
				child.setParentDocument(parent);
			}
		}
		for (DocumentItem d : docs.values()) {
			// Children of a relation and older versions stay reachable only through their parent
			// or newer version.
			if (!d.hasParentDocument() && !older.contains(d)) {
				content.addDocument(d);
			}
		}
		// Folders, submission sets and associations come from HashMaps, so their order in the
		// content is not the response order.
		for (FolderItem f : fols.values()) {
			content.addFolder(f);
		}
		for (SubmissionSetItem s : sets.values()) {
			content.addSubmissionSet(s);
		}
		for (AssociationItem a : assocs.values()) {
			content.addAssociation(a);
		}
	}

	// ---------------------------------------------------------------- DOM helpers

	private InputStream attachment(SOAPMessage response, String href) throws SOAPException, IOException {
		// Example: href "cid:part1%40example" becomes "part1@example". URLDecoder also turns '+'
		// into a space.
		String cid = URLDecoder.decode(href.startsWith("cid:") ? href.substring(4) : href, StandardCharsets.UTF_8.name());
		Iterator<?> it = response.getAttachments();
		while (it.hasNext()) {
			AttachmentPart part = (AttachmentPart) it.next();
			// Content-ID headers such as "<part1@example>" are compared without their angle
			// brackets.
			String id = part.getContentId() != null ? part.getContentId().replace("<", "").replace(">", "").trim() : null;
			if (cid.equals(id)) {
				return part.getRawContent();
			}
		}
		// An include naming no attachment fails the whole retrieve with an IOException.
		throw new IOException("No attachment for " + href);
	}

	private static String version(Element e) {
		Element v = child(e, RIM, "VersionInfo");
		// Null when there is no VersionInfo or no versionName.
		return v != null ? attr(v, "versionName") : null;
	}

	private static double versionOf(String version) {
		try {
			// A null or non-numeric version counts as 0. Versions compare as decimals, so "1.10"
			// (1.1) sorts below "1.2".
			return version != null ? Double.parseDouble(version) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String localized(Element e, String name) {
		Element n = child(e, RIM, name);
		Element s = n != null ? child(n, RIM, "LocalizedString") : null;
		// Only the first LocalizedString is read; a missing element or value gives null.
		return s != null ? attr(s, "value") : null;
	}

	private static String externalIdentifier(Element e, String scheme) {
		for (Element x : children(e, RIM, "ExternalIdentifier")) {
			// The first ExternalIdentifier with a matching scheme wins; its value is "" if that
			// attribute is absent.
			if (scheme.equals(x.getAttribute("identificationScheme"))) {
				return x.getAttribute("value");
			}
		}
		return null;
	}

	/** The object's own Classifications and those beside it in the list that classify it. */
	private static List<Element> classifications(Element e) {
		// children() returns a new list, so adding the sibling matches does not touch the DOM.
		List<Element> l = children(e, RIM, "Classification");
		if (e.getParentNode() instanceof Element) {
			for (Element c : children((Element) e.getParentNode(), RIM, "Classification")) {
				// Siblings at list level count only when their classifiedObject equals this
				// element's id.
				if (e.getAttribute("id").equals(c.getAttribute("classifiedObject"))) {
					l.add(c);
				}
			}
		}
		return l;
	}

	private static String slot(Element e, String name) {
		List<String> values = slotValues(e, name);
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * Only the first slot with the name is read; none gives a new empty list, never null.
	 */
	private static List<String> slotValues(Element e, String name) {
		for (Element slot : children(e, RIM, "Slot")) {
			if (name.equals(slot.getAttribute("name"))) {
				return values(slot);
			}
		}
		return new ArrayList<String>();
	}

	private static List<String> values(Element slot) {
		List<String> values = new ArrayList<String>();
		Element list = child(slot, RIM, "ValueList");
		// Each Value is trimmed; a slot without a ValueList gives an empty list.
		for (Element v : list != null ? children(list, RIM, "Value") : new ArrayList<Element>()) {
			values.add(v.getTextContent().trim());
		}
		return values;
	}

	private static List<String> nonEmpty(List<String> l) {
		return l.isEmpty() ? null : l;
	}

	/** The text of the first child with this local name (any namespace), or null. */
	private static String text(Element e, String localName) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				// Unlike child(), this ignores namespaces and returns trimmed text.
				return n.getTextContent().trim();
			}
		}
		return null;
	}

	private static String attr(Element e, String name) {
		// Separates an absent attribute (null) from an empty one (""), which getAttribute alone
		// cannot do.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static Element firstElement(Node parent) {
		// Skips whitespace text and comment nodes that come before the first element.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element child(Element parent, String ns, String localName) {
		List<Element> l = parent != null ? children(parent, ns, localName) : new ArrayList<Element>();
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<Element> children(Element parent, String ns, String localName) {
		List<Element> l = new ArrayList<Element>();
		// Only direct children count. Matching needs a namespace-aware DOM, because otherwise
		// getNamespaceURI is null and nothing matches.
		for (Node n = parent != null ? parent.getFirstChild() : null; n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) {
				l.add((Element) n);
			}
		}
		return l;
	}
}
