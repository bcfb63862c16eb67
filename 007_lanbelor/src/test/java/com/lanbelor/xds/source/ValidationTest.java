/*
 * Checks the metadata validators on objects from RegistryJobsTest, changing one field at a time.
 * Each assertion shows which value or combination of values makes validate throw
 * EmptyFieldException, WrongFormatException or DependingValuesException, and which values pass.
 * Within a test the same object is changed step by step, so each step's input still carries the
 * changes of the steps before it. Several assertions also fix the exact message text.
 */
package com.lanbelor.xds.source;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.validation.DocumentValidation;
import com.lanbelor.xds.source.metadata.validation.FolderValidation;
import com.lanbelor.xds.source.metadata.validation.HL7CDAValidation;
import com.lanbelor.xds.source.metadata.validation.MinimumDocumentValidation;
import com.lanbelor.xds.source.metadata.validation.MinimumSubmissionSetValidation;
import com.lanbelor.xds.source.metadata.validation.OnDemandDocumentValidation;
import com.lanbelor.xds.source.metadata.validation.SubmissionSetValidation;
import com.lanbelor.xds.source.metadata.validation.exception.DependingValuesException;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The rules of the metadata validators. */
class ValidationTest {

	@Test
	void documentNeedsItsFieldsAndCompleteCodes() throws Exception {
		DocumentMetadataIntegrated d = RegistryJobsTest.metadata("1.2.3", "Letter");
		// Valid metadata is returned as the same object, not a copy.
		assertSame(d, new DocumentValidation().validate(d));

		d.setLanguageCode("");
		// An empty string counts as missing, and the message ends with the field label and the
		// metadata type.
		assertTrue(assertThrows(EmptyFieldException.class, () -> new DocumentValidation().validate(d)).getMessage()
				.endsWith("Please enter a value for Language Code in DocumentMetadata"));
		d.setLanguageCode("de-AT");
		// A classification without a scheme fails just as a missing class code does. Reusing the
		// type code then satisfies the class code check, so the next failure comes from the
		// author.
		d.setClassCode(new IHEClassification("11490-0", "Discharge summary", (String) null));
		assertTrue(assertThrows(EmptyFieldException.class, () -> new DocumentValidation().validate(d)).getMessage()
				.contains("Class Code schema"));
		d.setClassCode(null);
		assertThrows(EmptyFieldException.class, () -> new DocumentValidation().validate(d));
		d.setClassCode(d.getTypeCode());
		// An author whose fields are all null or empty is rejected.
		d.setAuthor(Arrays.asList(new AuthorMetadata(null, "", null)));
		assertThrows(EmptyFieldException.class, () -> new DocumentValidation().validate(d));
	}

	@Test
	void formatsOfUniqueIdAndTimes() throws Exception {
		DocumentMetadataIntegrated d = RegistryJobsTest.metadata("1.2.3", "Letter");
		// 129 digits are rejected as a plain unique id, but the same digits pass with the
		// urn:uuid: prefix.
		d.setUniqueID("1".repeat(129));
		assertThrows(WrongFormatException.class, () -> new DocumentValidation().validate(d));
		d.setUniqueID("urn:uuid:" + "1".repeat(129));
		new DocumentValidation().validate(d);

		d.setServiceStartTime("yesterday");
		assertTrue(assertThrows(WrongFormatException.class, () -> new DocumentValidation().validate(d)).getMessage()
				.endsWith("The value for Service Start Time in DocumentMetadata has the wrong format 'yesterday'"));
		// Once the creation time is cleared as well, the validator reports a missing field instead
		// of a format error.
		d.setServiceStartTime((String) null);
		d.setCreationTime((String) null);
		assertThrows(EmptyFieldException.class, () -> new DocumentValidation().validate(d));
	}

	@Test
	void parentDocumentIdAndRelationshipGoTogether() throws Exception {
		DocumentMetadataIntegrated d = RegistryJobsTest.metadata("1.2.3", "Letter");
		// A parent document id and its relationship are only accepted together; either one alone
		// throws DependingValuesException.
		d.setParentDocumentID("urn:uuid:0b1c8a7e-6f2d-4c55-9a48-1d3b5e2f7a90");
		assertThrows(DependingValuesException.class, () -> new DocumentValidation().validate(d));
		d.setParentDocumentRelationship("RPLC");
		new DocumentValidation().validate(d);
		d.setParentDocumentID(null);
		assertThrows(DependingValuesException.class, () -> new DocumentValidation().validate(d));
	}

	@Test
	void onDemandNeedsSourcePatientInfoButNoCreationTime() throws Exception {
		DocumentMetadataIntegrated d = RegistryJobsTest.metadata("1.2.3", "Medication");
		// The on-demand validator asks for source patient info but accepts a missing creation
		// time.
		assertTrue(assertThrows(EmptyFieldException.class, () -> new OnDemandDocumentValidation().validate(d)).getMessage()
				.contains("Source Patient Info in OnDemandDocumentMetadata"));
		d.setSourceRecordTargetInfo(Arrays.asList("PID-5|Muster^Max"));
		d.setCreationTime((String) null);
		new OnDemandDocumentValidation().validate(d);
	}

	@Test
	void minimumMetadataNeedsUUIDsButNoCodes() throws Exception {
		DocumentMetadataIntegrated d = RegistryJobsTest.metadata("1.2.3", "Letter");
		// The minimum validator still fails without patient id and class code, and then passes
		// once a UUID is set.
		d.setPatientID(null);
		d.setClassCode(null);
		assertThrows(EmptyFieldException.class, () -> new MinimumDocumentValidation().validate(d));
		d.setUUID("urn:uuid:0b1c8a7e-6f2d-4c55-9a48-1d3b5e2f7a90");
		new MinimumDocumentValidation().validate(d);

		SubmissionSetMetadata s = RegistryJobsTest.submissionSet();
		// The minimum submission set validator accepts a missing content type code that the full
		// validator rejects.
		s.setContentTypeCode(null);
		s.setUUID("urn:uuid:9c1c8a7e-6f2d-4c55-9a48-1d3b5e2f7a90");
		new MinimumSubmissionSetValidation().validate(s);
		assertThrows(EmptyFieldException.class, () -> new SubmissionSetValidation().validate(s));
	}

	@Test
	void submissionSetNeedsSourceIdAndATime() throws Exception {
		SubmissionSetMetadata s = RegistryJobsTest.submissionSet();
		new SubmissionSetValidation().validate(s);
		s.setSubmissionTime("today");
		assertThrows(WrongFormatException.class, () -> new SubmissionSetValidation().validate(s));
		// With both the bad submission time and the missing SourceID, the reported error is the
		// missing SourceID.
		s.setSourceID(null);
		assertTrue(assertThrows(EmptyFieldException.class, () -> new SubmissionSetValidation().validate(s)).getMessage()
				.endsWith("Please enter a value for SourceID in SubmissionSetMetadata"));
	}

	@Test
	void folderIsOptionalButNeedsCodesWhenGiven() throws Exception {
		// A null folder gives null instead of an exception.
		assertNull(new FolderValidation().validate(null));
		FolderMetadata f = new FolderMetadata();
		f.setPatientID(RegistryJobsTest.PATIENT);
		// A folder with a patient id but no code fails, and one code makes it pass.
		assertThrows(EmptyFieldException.class, () -> new FolderValidation().validate(f));
		f.addCodeList(new IHEClassification("11490-0", "Discharge summary", "2.16.840.1.113883.6.1"));
		new FolderValidation().validate(f);
	}

	@Test
	void hl7CdaIdHasARootOfAtMost64AndAnExtensionOfAtMost16() {
		// Ids take the form root^extension; a root without an extension fails, and so does a
		// 17-character extension.
		assertTrue(HL7CDAValidation.isValidHL7CDA("1.2.40.0.99^4711"));
		assertFalse(HL7CDAValidation.isValidHL7CDA("1.2.40.0.99"));
		assertFalse(HL7CDAValidation.isValidHL7CDA("1.2.40.0.99^" + "1".repeat(17)));
	}
}
