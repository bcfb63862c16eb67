/*
 * Builds a SubmitObjectsRequest DOM in two phases: createMetadata first fills in missing UUIDs and
 * runs the three validators, then writes every object into one RegistryObjectList. The fields doc
 * and list hold the document being built and that list, and the private helpers append to them, so
 * the helpers work only inside a createMetadata call. The list receives each document entry with
 * its associations, then the submission set, then the optional folder with its membership
 * associations. Nested Classification and ExternalIdentifier elements take their owner's id when
 * they are created, so each owner's id must be set before its children are added.
 */
package com.lanbelor.xds.source.metadata;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.metadata.IntendedRecipient;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.validation.DocumentValidation;
import com.lanbelor.xds.source.metadata.validation.FolderValidation;
import com.lanbelor.xds.source.metadata.validation.OnDemandDocumentValidation;
import com.lanbelor.xds.source.metadata.validation.SubmissionSetValidation;
import com.lanbelor.xds.source.metadata.validation.Validation;
import com.lanbelor.xds.source.metadata.validation.exception.DependingValuesException;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.MetadataCreationException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the ebXML 3.0 SubmitObjectsRequest of a submission: one ExtrinsicObject per document
 * item, the submission set, optionally a folder, and the HasMember associations (plus one per
 * parent document relationship). Items, submission set and folder without UUID get a new
 * urn:uuid first (an item's document id is its metadata UUID, so the attachment content ids
 * match); then each is checked by its validator. With an OnDemandDocumentValidation as document
 * validator the entries are on-demand entries.
 */
public class MetadataCreator {

	private static final String LCM = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";
	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	private static final String HAS_MEMBER = "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";

	/**
	 * Inputs are held by reference, and createMetadata writes generated UUIDs back into them.
	 */
	private final SourceDocumentItem[] items;
	private final SubmissionSetMetadata submissionSet;
	private final FolderMetadata folder;
	/**
	 * The default validators can be swapped through the setters before createMetadata. The
	 * document validator's class also decides the objectType written for every entry.
	 */
	private Validation documentValidator = new DocumentValidation();
	private Validation submissionSetValidator = new SubmissionSetValidation();
	private Validation folderValidator = new FolderValidation();
	/**
	 * Set anew by each createMetadata call and read by rim(); null until the first call.
	 */
	private Document doc;
	private Element list;
	/**
	 * Shared by every newId() call and never reset, so symbolic ids stay unique across repeated
	 * createMetadata calls on one instance.
	 */
	private int counter = 0;

	public MetadataCreator(SourceDocumentItem[] items, SubmissionSetMetadata submissionSet, FolderMetadata folder) {
		this.items = items;
		this.submissionSet = submissionSet;
		this.folder = folder;
	}

	public void setDocumentValidator(Validation documentValidator) {
		this.documentValidator = documentValidator;
	}

	public void setSubmissionSetValidator(Validation submissionSetValidator) {
		this.submissionSetValidator = submissionSetValidator;
	}

	public void setFolderValidator(Validation folderValidator) {
		this.folderValidator = folderValidator;
	}

	/**
	 * Validates the metadata and returns the SubmitObjectsRequest for it.
	 */
	public Document createMetadata()
			throws MetadataCreationException, EmptyFieldException, WrongFormatException, DependingValuesException {
		// Rejects a submission with no set or no item before any UUID is assigned or any validator
		// runs.
		if (items == null || items.length == 0 || submissionSet == null) {
			throw new MetadataCreationException("A submission needs a submission set and at least one document");
		}
		// UUIDs are assigned and validated item by item, so if a later item fails validation,
		// earlier items keep their new ids.
		for (SourceDocumentItem item : items) {
			if (item.getDocumentID() == null) {
				item.setDocumentID(newUUID());
			}
			documentValidator.validate(item.getMetadata());
		}
		if (submissionSet.getUUID() == null) {
			submissionSet.setUUID(newUUID());
		}
		submissionSetValidator.validate(submissionSet);
		if (folder != null && folder.getUUID() == null) {
			folder.setUUID(newUUID());
		}
		// Runs even when there is no folder, and then receives null.
		folderValidator.validate(folder);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new MetadataCreationException(e);
		}
		Element request = doc.createElementNS(LCM, "lcm:SubmitObjectsRequest");
		request.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rim", RIM);
		doc.appendChild(request);
		// Every top-level object below is appended here in call order.
		list = rim(request, "RegistryObjectList");
		String ss = submissionSet.getUUID();
		for (SourceDocumentItem item : items) {
			DocumentMetadata d = item.getMetadata();
			document(d);
			// The submission set's HasMember link to the entry, with SubmissionSetStatus Original.
			association(HAS_MEMBER, ss, d.getUUID(), "Original");
			if (d.getParentDocumentID() != null && d.getParentDocumentID().length() != 0) {
				// The relationship URN is built from the entry's relationship code. The new entry
				// is the source and the parent id is the target. A null status adds no
				// SubmissionSetStatus slot.
				association("urn:ihe:iti:2007:AssociationType:" + d.getParentDocumentRelationship(), d.getUUID(),
						d.getParentDocumentID(), null);
			}
		}
		submissionSet();
		if (folder != null) {
			// When the flag is false, no folder object or set-to-folder link is written, and the
			// items are only linked to the folder's UUID.
			if (folder.isCreateFolder()) {
				folder();
				association(HAS_MEMBER, ss, folder.getUUID(), "Original");
			}
			for (SourceDocumentItem item : items) {
				// Folder-to-document membership, followed by a HasMember from the set whose target
				// is that membership association's symbolic id.
				String member = association(HAS_MEMBER, folder.getUUID(), item.getDocumentID(), null);
				association(HAS_MEMBER, ss, member, null);
			}
		}
		return doc;
	}

	/**
	 * Writes the id first because classificationElement and externalIdentifier copy it into
	 * classifiedObject and registryObject. All slots are written before names(), so the Slot
	 * elements precede Name and Description.
	 */
	private void document(DocumentMetadata d) {
		Element e = rim(list, "ExtrinsicObject");
		e.setAttribute("id", d.getUUID());
		e.setAttribute("mimeType", d.getMimeType().getMimeType());
		// instanceof also matches subclasses of OnDemandDocumentValidation.
		e.setAttribute("objectType", documentValidator instanceof OnDemandDocumentValidation
				? Identifier.DocumentOnDemand : Identifier.Document);
		slot(e, "creationTime", d.getCreationTime());
		slot(e, "languageCode", d.getLanguageCode());
		slot(e, "legalAuthenticator", d.getLegalAuthenticator());
		slot(e, "serviceStartTime", d.getServiceStartTime());
		slot(e, "serviceStopTime", d.getServiceStopTime());
		slot(e, "sourcePatientId", d.getSourceRecordTargetID());
		slot(e, "sourcePatientInfo", d.getSourceRecordTargetInfo());
		slot(e, "urn:ihe:iti:xds:2013:referenceIdList", d.getReferenceIdList());
		if (d instanceof DocumentMetadataIntegrated) {
			DocumentMetadataIntegrated di = (DocumentMetadataIntegrated) d;
			slot(e, "hash", di.getHash());
			// Only a non-negative size becomes a slot. For example, 4 gives "4", while null or -1
			// gives no slot.
			slot(e, "size", di.getSize() != null && di.getSize() >= 0 ? String.valueOf(di.getSize()) : null);
			slot(e, "repositoryUniqueId", di.getRepositoryUniqueID());
		}
		// Custom slots come after the standard ones, in the map's iteration order.
		for (Map.Entry<String, List<String>> custom : d.getCustomSlotMap().entrySet()) {
			slot(e, custom.getKey(), custom.getValue());
		}
		names(e, d.getName(), d.getDescription());
		authors(e, Identifier.DocumentEntryAuthorDescription, d.getAuthor());
		classification(e, Identifier.ClassCode, d.getClassCode());
		if (d.getConfidentialityCode() != null) {
			for (IHEClassification c : d.getConfidentialityCode()) {
				classification(e, Identifier.ConfidentialityCode, c);
			}
		}
		// Unlike the confidentiality codes, the event code list is iterated without a null check.
		for (IHEClassification c : d.getEventCode()) {
			classification(e, Identifier.EventCode, c);
		}
		classification(e, Identifier.FormatCode, d.getFormatCode());
		classification(e, Identifier.HealthcareFacilityTypeCode, d.getHealthcareFacilityCode());
		classification(e, Identifier.PracticeSettingCode, d.getPracticeSettingCode());
		classification(e, Identifier.TypeCode, d.getTypeCode());
		externalIdentifier(e, Identifier.DocumentPatientID, d.getPatientID(), "XDSDocumentEntry.patientId");
		externalIdentifier(e, Identifier.DocumentUniqueID, d.getUniqueID(), "XDSDocumentEntry.uniqueId");
	}

	private void submissionSet() {
		Element e = rim(list, "RegistryPackage");
		e.setAttribute("id", submissionSet.getUUID());
		slot(e, "submissionTime", submissionSet.getSubmissionTime());
		if (submissionSet.getIntendedRecipients() != null) {
			List<String> recipients = new ArrayList<String>();
			for (IntendedRecipient r : submissionSet.getIntendedRecipients()) {
				recipients.add(r.toString());
			}
			slot(e, "intendedRecipient", recipients);
		}
		names(e, submissionSet.getName(), submissionSet.getDescription());
		authors(e, Identifier.SubmissionSetAuthorDescription, submissionSet.getAuthor());
		classification(e, Identifier.ContentTypeCode, submissionSet.getContentTypeCode());
		externalIdentifier(e, Identifier.SubmissionSetUniqueID, submissionSet.getUniqueID(), "XDSSubmissionSet.uniqueId");
		externalIdentifier(e, Identifier.SubmissionSetSourceID, submissionSet.getSourceID(), "XDSSubmissionSet.sourceId");
		externalIdentifier(e, Identifier.SubmissionSetPatientID, submissionSet.getPatientID(), "XDSSubmissionSet.patientId");
		// A top-level Classification that marks this RegistryPackage as the submission set. It is
		// written after the package, outside of it.
		node(submissionSet.getUUID(), Identifier.SubmissionSet);
	}

	private void folder() {
		Element e = rim(list, "RegistryPackage");
		e.setAttribute("id", folder.getUUID());
		names(e, folder.getName(), folder.getDescription());
		if (folder.getCodeList() != null) {
			for (IHEClassification c : folder.getCodeList()) {
				classification(e, Identifier.CodeList, c);
			}
		}
		externalIdentifier(e, Identifier.FolderPatientID, folder.getPatientID(), "XDSFolder.patientId");
		externalIdentifier(e, Identifier.FolderUniqueID, folder.getUniqueID(), "XDSFolder.uniqueId");
		node(folder.getUUID(), Identifier.Folder);
	}

	/** An association; returns its id. */
	private String association(String type, String source, String target, String submissionSetStatus) {
		Element e = rim(list, "Association");
		String id = newId();
		e.setAttribute("id", id);
		e.setAttribute("associationType", type);
		e.setAttribute("sourceObject", source);
		e.setAttribute("targetObject", target);
		slot(e, "SubmissionSetStatus", submissionSetStatus);
		return id;
	}

	/** The classification that marks a RegistryPackage as submission set or folder. */
	private void node(String object, String node) {
		Element e = rim(list, "Classification");
		e.setAttribute("id", newId());
		e.setAttribute("classifiedObject", object);
		e.setAttribute("classificationNode", node);
	}

	private void authors(Element parent, String scheme, List<AuthorMetadata> authors) {
		if (authors == null) {
			return;
		}
		for (AuthorMetadata a : authors) {
			// An author is a Classification with an empty nodeRepresentation whose content is
			// carried in slots. Null or empty values add no slot.
			Element e = classificationElement(parent, scheme, "");
			slot(e, "authorPerson", a.getAuthorPerson());
			slot(e, "authorInstitution", a.getAuthorInstitution());
			slot(e, "authorRole", a.getAuthorRole());
			slot(e, "authorSpecialty", a.getAuthorSpeciality());
			slot(e, "authorTelecommunication", a.getAuthorTelecommunication());
		}
	}

	private void classification(Element parent, String scheme, IHEClassification code) {
		if (code == null) {
			return;
		}
		// The code goes into nodeRepresentation, its scheme into a codingScheme slot, and its
		// display value into Name.
		Element e = classificationElement(parent, scheme, code.getNodeRepresentation());
		slot(e, "codingScheme", code.getSchema());
		names(e, code.getValue(), null);
	}

	private Element classificationElement(Element parent, String scheme, String nodeRepresentation) {
		Element e = rim(parent, "Classification");
		e.setAttribute("id", newId());
		e.setAttribute("classificationScheme", scheme);
		// DOM getAttribute returns "" when the parent has no id yet, so the call order in
		// document, submissionSet and folder matters.
		e.setAttribute("classifiedObject", parent.getAttribute("id"));
		e.setAttribute("nodeRepresentation", nodeRepresentation);
		return e;
	}

	private void externalIdentifier(Element parent, String scheme, String value, String name) {
		// Only null is skipped; an empty value still produces an identifier.
		if (value == null) {
			return;
		}
		Element e = rim(parent, "ExternalIdentifier");
		e.setAttribute("id", newId());
		e.setAttribute("identificationScheme", scheme);
		e.setAttribute("registryObject", parent.getAttribute("id"));
		e.setAttribute("value", value);
		names(e, name, null);
	}

	private void names(Element parent, String name, String description) {
		if (name != null) {
			rim(rim(parent, "Name"), "LocalizedString").setAttribute("value", name);
		}
		if (description != null) {
			rim(rim(parent, "Description"), "LocalizedString").setAttribute("value", description);
		}
	}

	private void slot(Element parent, String name, String value) {
		// Wraps one non-empty value in a list. Null and "" both produce no slot.
		if (value != null && value.length() != 0) {
			List<String> values = new ArrayList<String>();
			values.add(value);
			slot(parent, name, values);
		}
	}

	private void slot(Element parent, String name, List<String> values) {
		if (values == null || values.isEmpty()) {
			return;
		}
		Element slot = rim(parent, "Slot");
		slot.setAttribute("name", name);
		Element valueList = rim(slot, "ValueList");
		for (String v : values) {
			// Each value becomes its own Value element. setTextContent stores the text literally,
			// and XML escaping happens on serialization.
			rim(valueList, "Value").setTextContent(v);
		}
	}

	private Element rim(Element parent, String name) {
		// Uses the doc field, so doc must be set first by createMetadata.
		Element e = doc.createElementNS(RIM, "rim:" + name);
		parent.appendChild(e);
		return e;
	}

	/** A symbolic id, unique in this request (the registry gives the object its UUID). */
	private String newId() {
		return "id" + (++counter);
	}

	private static String newUUID() {
		return "urn:uuid:" + UUID.randomUUID();
	}
}
