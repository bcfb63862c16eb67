/*
 * Checks on-demand document metadata and stops at the first problem by throwing one of three
 * checked exceptions. validate first runs the shared ValidationBase checks on unique ID and
 * patient ID. It then casts to DocumentMetadata and runs its own checks in a fixed order: authors,
 * required fields, the contents of each code, date-time formats, and the pairing of parent
 * document ID with relationship. When every check passes, the same object is returned.
 */
package com.lanbelor.xds.source.metadata.validation;

import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.Metadata;
import com.lanbelor.xds.source.metadata.validation.exception.DependingValuesException;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;

public class OnDemandDocumentValidation extends ValidationBase implements
		Validation {

	/**
	 * The name "OnDemandDocument" is stored in ValidationBase and placed in every error message,
	 * giving text such as "Please enter a value for Mime Type in OnDemandDocumentMetadata".
	 */
	public OnDemandDocumentValidation() {
		super("OnDemandDocument");
	}
	
	/**
	 * Validates the ODD Metadata.
	 * @param metadata The Metadata to be validated.
	 * @return The validated Metadata.
	 * @throws EmptyFieldException A required Value is missing.
	 * @throws WrongFormatException A Field has the wrong format.
	 * @throws DependingValuesException Depending values haven't been set correctly.
	 */
	public Metadata validate(Metadata metadata) throws EmptyFieldException, WrongFormatException, DependingValuesException
	{
		// Runs first, so unique ID and patient ID are known to be non-empty. A unique ID that does
		// not start with urn:uuid: must be at most 128 characters long.
		super.validateBase(metadata);
		// Requires a DocumentMetadata; any other Metadata type fails this cast with
		// ClassCastException after the base checks have passed.
		validateAuthor((DocumentMetadata)metadata);
		validateFields((DocumentMetadata)metadata);
		validateClassification((DocumentMetadata)metadata);
		validateFormat((DocumentMetadata)metadata);
		validateDependings((DocumentMetadata)metadata);
		return metadata;
	}

	private void validateAuthor(DocumentMetadata metadata) throws EmptyFieldException
	{
		// A null author list passes. Each listed author needs at least one of institution, person
		// or telecommunication, so an author with only a person string is accepted.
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

	private void validateFields(DocumentMetadata metadata) throws EmptyFieldException
	{
		// Mime type is tested through its toString, so a value whose text is empty counts as
		// missing.
		if(metadata.getMimeType()==null || metadata.getMimeType().toString().equals(""))
			throw new EmptyFieldException(super.getMetadataType(),"Mime Type");
		if(metadata.getLanguageCode()==null || metadata.getLanguageCode().equals(""))
			throw new EmptyFieldException(super.getMetadataType(),"Language Code");
		if(metadata.getSourceRecordTargetID()==null || metadata.getSourceRecordTargetID().equals(""))
			throw new EmptyFieldException(super.getMetadataType(),"Source Patient ID");
		if(metadata.getSourceRecordTargetInfo()==null || metadata.getSourceRecordTargetInfo().size()==0)
			throw new EmptyFieldException(super.getMetadataType(),"Source Patient Info");
		// Code fields are only checked for null here. validateClassification reads their contents
		// next and relies on this step having rejected nulls, since a null would fail there with
		// NullPointerException instead of EmptyFieldException.
		if(metadata.getClassCode()==null)
			throw new EmptyFieldException(super.getMetadataType(),"Class Code");
		if(metadata.getTypeCode()==null)
			throw new EmptyFieldException(super.getMetadataType(),"Type Code");
		if(metadata.getPracticeSettingCode()==null)
			throw new EmptyFieldException(super.getMetadataType(),"Practice Setting Code");
		if(metadata.getConfidentialityCode()==null)
			throw new EmptyFieldException(super.getMetadataType(),"Confidentiality Code");
		if(metadata.getHealthcareFacilityCode()==null)
			throw new EmptyFieldException(super.getMetadataType(),"Healthcare Facility Code");
		if(metadata.getFormatCode()==null)
			throw new EmptyFieldException(super.getMetadataType(),"Format Code");
	}
	
	private void validateClassification(DocumentMetadata metadata) throws EmptyFieldException
	{
		super.validateClassification(metadata.getClassCode(),super.getMetadataType(),"Class Code");
		super.validateClassification(metadata.getTypeCode(),super.getMetadataType(),"Type Code");
		super.validateClassification(metadata.getPracticeSettingCode(),super.getMetadataType(),"Practice Setting Code");
		super.validateClassification(metadata.getConfidentialityCode(),super.getMetadataType(),"Confidentiality Code");
		super.validateClassification(metadata.getHealthcareFacilityCode(),super.getMetadataType(),"Healthcare Facility Code");
		super.validateClassification(metadata.getFormatCode(),super.getMetadataType(),"Format Code");
	}
	
	private void validateFormat(DocumentMetadata metadata) throws WrongFormatException, EmptyFieldException

	{
		// Time fields are optional: null or empty strings are skipped, and only non-empty values
		// must parse through DateFormater.
		if(metadata.getCreationTime()!=null && metadata.getCreationTime().length()!=0)
			super.validateDateTime(metadata.getCreationTime(), "Creation Time");
		if(metadata.getServiceStartTime()!=null && metadata.getServiceStartTime().length()!=0)
			super.validateDateTime(metadata.getServiceStartTime(), "Service Start Time");
		if(metadata.getServiceStopTime()!=null && metadata.getServiceStopTime().length()!=0)
			super.validateDateTime(metadata.getServiceStopTime(), "Service Stop Time");
	}
	
	private void validateDependings(DocumentMetadata metadata) throws DependingValuesException
	{
		// Parent document ID and relationship must be set together. For example, an ID of "x" with
		// a null relationship throws with the message "The value for Parent Document Relationship
		// depends on Parent Document ID".
		if(metadata.getParentDocumentID()!=null && !metadata.getParentDocumentID().equals(""))
			if(metadata.getParentDocumentRelationship()==null)
				throw new DependingValuesException(
						super.getMetadataType(),
						"Parent Document Relationship",
						"Parent Document ID");
		
		// This is the reverse case, a relationship without an ID, where an empty ID string counts
		// as absent.
		if((metadata.getParentDocumentID()==null || metadata.getParentDocumentID().equals("") )
				&& metadata.getParentDocumentRelationship()!=null)
			throw new DependingValuesException(
					super.getMetadataType(), 
					"Parent Document ID", 
					"Parent Document Relationship");
		
	}
}
