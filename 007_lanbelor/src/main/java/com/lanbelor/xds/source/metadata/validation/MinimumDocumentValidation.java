/*
 * Checks a document's metadata against a reduced rule set: only mime type, unique ID and UUID must
 * be present, while classification codes and date-times are validated only when they are set.
 * validate casts to DocumentMetadata and runs the author, field, classification, format and
 * parent-link checks in order, each throwing on its first problem. Unlike DocumentValidation, it
 * never calls validateBase, so the shared base checks are not run.
 */
package com.lanbelor.xds.source.metadata.validation;

import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.Metadata;
import com.lanbelor.xds.source.metadata.validation.exception.DependingValuesException;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;

/**
 * The Class MinimumDocumentValidation.
 */
public class MinimumDocumentValidation 
	extends ValidationBase implements Validation {

	/**
	 * Instantiates a new minimum document validation.
	 */
	public MinimumDocumentValidation() {
		super("MinimumDocument");
	}
	
	@Override
	public Metadata validate(Metadata metadata) 
		throws EmptyFieldException, WrongFormatException,
		       DependingValuesException {
		
		// The author step has an empty body, so authors are not checked at all; the first real
		// check is the required-field step.
		validateAuthor((DocumentMetadata)metadata);
		validateFields((DocumentMetadata)metadata);
		validateClassification((DocumentMetadata)metadata);
		validateFormat((DocumentMetadata)metadata);
		validateDependings((DocumentMetadata)metadata);
		
		return metadata;
	}

	/**
	 * Validate author. No author is required for the minimal metadata.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws EmptyFieldException the empty field exception
	 */
	private void validateAuthor(DocumentMetadata metadata) 
		throws EmptyFieldException {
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
		
		// Each required value fails on null or an empty string, and mime type is compared through
		// its string form. The first missing value stops the check, so when mime type and UUID are
		// both missing, only mime type is reported.
		if (metadata.getMimeType() == null
				|| metadata.getMimeType().toString().equals("")) {
				
				throw new EmptyFieldException(getMetadataType(), "Mime Type");
		}
		
		if (metadata.getUniqueID() == null
				|| metadata.getUniqueID().equals("")) {
				
				throw new EmptyFieldException(getMetadataType(), "UniqueID");
		}
		
		if (metadata.getUUID() == null
				|| metadata.getUUID().equals("")) {
				
				throw new EmptyFieldException(getMetadataType(), "UUID");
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
		
		// Each code is optional: a null code is skipped, and only a present code goes to the
		// inherited validateClassification.
		if (metadata.getClassCode() != null) {
			validateClassification(metadata.getClassCode(), 
				getMetadataType(), "Class Code");
		}
		
		if (metadata.getTypeCode() != null) {
			validateClassification(metadata.getTypeCode(), 
				getMetadataType(), "Type Code");
		}
		
		if (metadata.getPracticeSettingCode() != null) {
			validateClassification(metadata.getPracticeSettingCode(), 
					getMetadataType(), "Practice Setting Code");
		}
		 
		if (metadata.getConfidentialityCode() != null) {
			validateClassification(metadata.getConfidentialityCode(), 
				getMetadataType(), "Confidentiality Code");
		}
		
		if (metadata.getHealthcareFacilityCode() != null) {
			validateClassification(metadata.getHealthcareFacilityCode(), 
				getMetadataType(), "Healthcare Facility Code");		
		}
		
		if (metadata.getFormatCode() != null) {
			validateClassification(metadata.getFormatCode(), 
				getMetadataType(), "Format Code");
		}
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
		
		// All three times are optional here, creation time included. Any non-null value still goes
		// to validateDateTime, so an empty string is not skipped but passed on to that check.
		if (metadata.getCreationTime() != null) {
			validateDateTime(metadata.getCreationTime(),
					"Creation Time");
		}
		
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
		
		// This applies the same pairing rule as the full validation: a non-empty parent ID needs a
		// relationship, and a relationship needs a non-empty parent ID. When neither is set, the
		// check passes.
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
