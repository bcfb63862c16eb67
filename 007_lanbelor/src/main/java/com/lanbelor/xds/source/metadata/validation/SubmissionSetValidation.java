/*
 * Checks submission set metadata and throws at the first rule that fails. After the shared unique
 * ID and patient ID checks of ValidationBase, validate casts to SubmissionSetMetadata. It then
 * checks the authors, the source ID and content type code, the contents of that code and the
 * submission time, and returns the same object when all pass.
 */
package com.lanbelor.xds.source.metadata.validation;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.Metadata;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.validation.exception.DependingValuesException;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;

public class SubmissionSetValidation extends ValidationBase implements
		Validation {

	/**
	 * Sets the type name used in messages, for example "Please enter a value for SourceID in
	 * SubmissionSetMetadata".
	 */
	public SubmissionSetValidation() {
		super("SubmissionSet");
	}
	
	/**
	 * Validates the Metadata of the SS.
	 * @param metadata The metadata to be validated.
	 * @return The validated metadata.
	 * @throws EmptyFieldException A required field value is missing.
	 * @throws WrongFormatException A field has the wrong format.
	 * @throws DependingValuesException A depending values has been set incorrectly.
	 */

	public Metadata validate(Metadata metadata) throws EmptyFieldException, WrongFormatException, DependingValuesException
	{
		super.validateBase(metadata);
		// A metadata that is not a SubmissionSetMetadata fails this cast with ClassCastException.
		validateAuthor((SubmissionSetMetadata)metadata);
		validateFields((SubmissionSetMetadata)metadata);
		validateClassification((SubmissionSetMetadata)metadata);
		validateFormat((SubmissionSetMetadata)metadata);
		return metadata;
	}

	private void validateAuthor(SubmissionSetMetadata metadata) throws EmptyFieldException
	{
		// Same rule as for on-demand documents: a null author list passes, but each author needs
		// an institution, person or telecommunication.
		if(metadata.getAuthor()!=null)
			for(AuthorMetadata author: metadata.getAuthor())
				if((author.getAuthorInstitution()==null ||
						author.getAuthorInstitution().size()==0) &&
					(author.getAuthorPerson()==null ||
							author.getAuthorPerson().length()==0) &&
					(author.getAuthorTelecommunication()==null || 
							author.getAuthorTelecommunication().size()==0))
					throw new EmptyFieldException(super.getMetadataType()+"Metadata missing AuthorInstitution or AuthorPerson or AuthorTelecommunication!");
	}

	private void validateFields(SubmissionSetMetadata metadata) throws EmptyFieldException
	{
		if(metadata.getSourceID()==null || metadata.getSourceID().equals(""))
			throw new EmptyFieldException(super.getMetadataType(),"SourceID");
		// Only null is rejected here. validateClassification then requires a non-empty value and
		// code, and a schema list whose first entry is non-null.
		if(metadata.getContentTypeCode()==null)
			throw new EmptyFieldException(super.getMetadataType(),"Content Type Code");
	}
	
	private void validateClassification(SubmissionSetMetadata metadata) throws EmptyFieldException
	{
		super.validateClassification(metadata.getContentTypeCode(),super.getMetadataType(),"Content Type Code");
	}
	
	private void validateFormat(SubmissionSetMetadata metadata) throws WrongFormatException
	{
		// Unlike the on-demand document times, submission time has no null or empty skip, so it is
		// always passed to DateFormater and must parse.
		super.validateDateTime(metadata.getSubmissionTime(), "Submission Time");
	}

}
