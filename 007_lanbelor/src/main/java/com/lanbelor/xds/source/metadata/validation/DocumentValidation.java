/*
 * Checks a document's metadata against the full rule set. validate first runs the shared
 * ValidationBase checks, then casts to DocumentMetadata and runs the author, required-field,
 * classification, date-time and parent-link checks in that order. Each check throws on the first
 * problem it finds, so later checks never see metadata that failed an earlier one. The
 * classification step relies on the required-field step having already rejected null codes,
 * because it passes each code on without testing it for null.
 */
package com.lanbelor.xds.source.metadata.validation;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.Metadata;
import com.lanbelor.xds.source.metadata.validation.exception.DependingValuesException;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;

/**
 * The Class DocumentValidation.
 */
public class DocumentValidation 
	extends ValidationBase implements Validation {

	/**
	 * Instantiates a new document validation.
	 */
	public DocumentValidation() {
		super("Document");
	}
	
	@Override
	public Metadata validate(Metadata metadata) 
		throws EmptyFieldException, WrongFormatException,
		       DependingValuesException {
		
		// The base checks run before the cast, so their failures are reported first. An argument
		// that is not a DocumentMetadata passes them and then fails at the cast with
		// ClassCastException.
		super.validateBase(metadata);
		validateAuthor((DocumentMetadata)metadata);
		validateFields((DocumentMetadata)metadata);
		// Runs after validateFields, which has already thrown for any null code, so every code
		// handed on here is non-null.
		validateClassification((DocumentMetadata)metadata);
		validateFormat((DocumentMetadata)metadata);
		validateDependings((DocumentMetadata)metadata);
		
		return metadata;
	}

	/**
	 * Validate author.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws EmptyFieldException the empty field exception
	 */
	private void validateAuthor(DocumentMetadata metadata) 
		throws EmptyFieldException {
		
		// A null author list passes. Otherwise each author needs at least one of a non-empty
		// institution list, a non-empty person string or a non-empty telecommunication list. An
		// author with only a person name passes, while one whose three values are all null or
		// empty throws.
		if (metadata.getAuthor() != null) { // every author needs an institution, person or telecommunication
            for (AuthorMetadata author : metadata.getAuthor()) {
            	if ((author.getAuthorInstitution() == null || 
            		 author.getAuthorInstitution().size() == 0) &&
            		(author.getAuthorPerson() == null ||
            		 author.getAuthorPerson().length() == 0) &&
	                (author.getAuthorTelecommunication() == null ||
	                 author.getAuthorTelecommunication().size() == 0)) {
            	    					
	            	// This uses the single-argument constructor, so the message is the type label
	            	// joined directly to the text, with no space between them.
	            	throw new EmptyFieldException(getMetadataType()
                        + "Metadata missing AuthorInstitution or AuthorPerson or AuthorTelecommunication!");
            	}
			}		
        } 
	}
	
	/**
	 * Validate fields.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws EmptyFieldException the empty field exception
	 */
	private void validateFields(DocumentMetadata metadata) 
		throws EmptyFieldException {
		
		// Mime type is tested through its string form, so a value whose toString is empty counts
		// as missing, just as null does.
		if (metadata.getMimeType() == null
			|| metadata.getMimeType().toString().equals("")) {
		
			throw new EmptyFieldException(getMetadataType(), "Mime Type");
		}
		
		if (metadata.getLanguageCode() == null
				|| metadata.getLanguageCode().equals("")) {
			
				throw new EmptyFieldException(getMetadataType(), "Language Code");
			}
		
		// The source record target ID is reported to the caller under the label Source Patient ID.
		if (metadata.getSourceRecordTargetID() == null
				|| metadata.getSourceRecordTargetID().equals("")) {
			
				throw new EmptyFieldException(getMetadataType(), "Source Patient ID");
			}
		
		// The six codes get only null checks here; their content is checked later by
		// validateClassification.
		if (metadata.getClassCode() == null) {
			throw new EmptyFieldException(getMetadataType(), "Class Code");
		}
		
		if (metadata.getTypeCode() == null) {
			throw new EmptyFieldException(getMetadataType(), "Type Code");
		}
		
		if (metadata.getPracticeSettingCode() == null) {
			throw new EmptyFieldException(getMetadataType(), "Practice Setting Code");
		}
		
		if (metadata.getConfidentialityCode() == null) {
			throw new EmptyFieldException(getMetadataType(), "Confidentiality Code");
		}
		
		if (metadata.getHealthcareFacilityCode() == null) {
			throw new EmptyFieldException(getMetadataType(), "Healthcare Facility Code");
		}
		
		if (metadata.getFormatCode() == null) {
			throw new EmptyFieldException(getMetadataType(), "Format Code");
		}
	}
	
	/**
	 * Validate classification.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws EmptyFieldException the empty field exception
	 */
	private void validateClassification(DocumentMetadata metadata) 
		throws EmptyFieldException {
		
		validateClassification(metadata.getClassCode(), 
				getMetadataType(), "Class Code");		
		validateClassification(metadata.getTypeCode(), 
				getMetadataType(), "Type Code");		
		validateClassification(metadata.getPracticeSettingCode(), 
				getMetadataType(), "Practice Setting Code");
		validateClassification(metadata.getConfidentialityCode(), 
				getMetadataType(), "Confidentiality Code");
		validateClassification(metadata.getHealthcareFacilityCode(), 
				getMetadataType(), "Healthcare Facility Code");
		validateClassification(metadata.getFormatCode(), 
				getMetadataType(), "Format Code");	
	}
	
	/**
	 * Validate format.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws WrongFormatException the wrong format exception
	 * @throws EmptyFieldException the empty field exception
	 */
	private void validateFormat(DocumentMetadata metadata) 
		throws WrongFormatException, EmptyFieldException {
		
		// Creation time is the one required time: null or empty throws EmptyFieldException before
		// validateDateTime is reached. The service start and stop times are format-checked only
		// when they are present.
		if (metadata.getCreationTime() == null
				|| metadata.getCreationTime().equals("")) {
				
			throw new EmptyFieldException(getMetadataType(), "Creation Time");
		}
		validateDateTime(metadata.getCreationTime(),
				"Creation Time");
		
		if (metadata.getServiceStartTime() != null) {
			validateDateTime(metadata.getServiceStartTime(),
					"Service Start Time");
		}
		
		if (metadata.getServiceStopTime() != null) {
			validateDateTime(metadata.getServiceStopTime(),
					"Service Stop Time");
		}		
	}
	
	/**
	 * Validate dependings.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws DependingValuesException the depending values exception
	 */
	private void validateDependings(DocumentMetadata metadata) 
		throws DependingValuesException {
		
		// Parent ID and relationship must be present together. An ID with no relationship fails
		// here, and the next test catches a relationship with no ID. An empty ID string counts as
		// absent, so ID "" with a relationship set throws, naming Parent Document ID as missing.
		if (metadata.getParentDocumentID() != null
				&& !metadata.getParentDocumentID().equals("")) {
					
			if (metadata.getParentDocumentRelationship() == null) {
				throw new DependingValuesException(getMetadataType(), 
						"Parent Document Relationship", "Parent Document ID");
			}
		}
		
		if ((metadata.getParentDocumentID() == null
				|| metadata.getParentDocumentID().equals(""))
				&& metadata.getParentDocumentRelationship() != null) {
					
			throw new DependingValuesException(getMetadataType(), 
					"Parent Document ID", "Parent Document Relationship");
		}	
	}
	
}
