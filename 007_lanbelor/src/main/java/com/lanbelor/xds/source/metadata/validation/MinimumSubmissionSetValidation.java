package com.lanbelor.xds.source.metadata.validation;

import com.lanbelor.xds.metadata.Metadata;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.validation.exception.DependingValuesException;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;

/**
 * The Class MinimumSubmissionSetValidation.
 */
public class MinimumSubmissionSetValidation 
	extends ValidationBase implements Validation {

	/**
	 * Instantiates a new minimum submission set validation.
	 */
	public MinimumSubmissionSetValidation() {
		super("MinimumSubmissionSet");
	}
	
	/**
	 * Validate.
	 * 
	 * @param metadata the metadata
	 * 
	 * @return the metadata
	 * 
	 * @throws EmptyFieldException the empty field exception
	 * @throws WrongFormatException the wrong format exception
	 * @throws DependingValuesException the depending values exception
	 */
	@Override
	public Metadata validate(Metadata metadata) 
		throws EmptyFieldException, WrongFormatException,
		       DependingValuesException {
		
		// There is no validateBase call; the cast assumes SubmissionSetMetadata, and only the
		// checks below apply.
		validateAuthor((SubmissionSetMetadata)metadata);
		// Must run before validateFormat: it rejects a null submission time, so validateDateTime
		// never receives null.
		validateFields((SubmissionSetMetadata)metadata);
		validateClassification((SubmissionSetMetadata)metadata);
		validateFormat((SubmissionSetMetadata)metadata);
		
		return metadata;
	}

	/**
	 * Validate author. No author is required for the minimal metadata.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws DependingValuesException the depending values exception
	 */
	private void validateAuthor(SubmissionSetMetadata metadata) 
		throws DependingValuesException {
	}
	
	/**
	 * Validate fields.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws EmptyFieldException the empty field exception
	 */
	private void validateFields(SubmissionSetMetadata metadata) 
		throws EmptyFieldException {
		
		// Source ID, unique ID, UUID and submission time are mandatory; an empty string counts as
		// missing for the string fields.
		if (metadata.getSourceID() == null
				|| metadata.getSourceID().equals("")) {
				
			throw new EmptyFieldException(getMetadataType(), "SourceID");
		}
		
		if (metadata.getUniqueID() == null
				|| metadata.getUniqueID().equals("")) {
				
			throw new EmptyFieldException(getMetadataType(), "UniqueID");
		}
				
		if (metadata.getUUID() == null
				|| metadata.getUUID().equals("")) {
				
			throw new EmptyFieldException(getMetadataType(), "UUID");
		}
		
		if (metadata.getSubmissionTime() == null) {
			throw new EmptyFieldException(getMetadataType(), "SubmissionTime");
		}
	}
	
	/**
	 * Validate classification.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws EmptyFieldException the empty field exception
	 */
	private void validateClassification(SubmissionSetMetadata metadata) 
		throws EmptyFieldException {
		
		// Content type code is optional but validated when set.
		if (metadata.getContentTypeCode() != null) {
			validateClassification(metadata.getContentTypeCode(), 
				getMetadataType(), "Content Type Code");
		}
	}
	
	/**
	 * Validate dateTime.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws WrongFormatException the wrong format exception
	 */
	private void validateFormat(SubmissionSetMetadata metadata)
		throws WrongFormatException {
		
		validateDateTime(metadata.getSubmissionTime(),
				"Submission Time");
	}
}
