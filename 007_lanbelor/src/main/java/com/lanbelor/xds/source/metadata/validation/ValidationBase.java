package com.lanbelor.xds.source.metadata.validation;

import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.Metadata;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;
import com.lanbelor.xds.util.DateFormater;

import java.util.List;

/**
 * This class validates the uniqueID and patientID for every
 * kind of metadata. An exception is thrown if one of them
 * is missing or invalid.
 */

public class ValidationBase {

	/**
	 * This name is put before "Metadata" in messages, e.g. "SubmissionSet" gives
	 * "SubmissionSetMetadata".
	 */
	private String metadata_type;
	
	public ValidationBase(String metadata_type)
	{
		this.metadata_type=metadata_type;
	}
	
	/**
	 * Validates given Metadata.
	 * @param metadata The metadata to be validated.
	 * @return The validated metadata.
	 * @throws EmptyFieldException A required field value is missing.
	 * @throws WrongFormatException A field has the wrong format.
	 * @see Validation
	 */
	public Metadata validateBase(Metadata metadata) throws EmptyFieldException, WrongFormatException
	{
		//check if needed fields are set
		validateFields(metadata);
		//check field format
		validateFormat(metadata);
		return metadata;
	}
	
	/**
	 * The type of the validated {@link Metadata}
	 * @return The type of the metadata.
	 */
	public String getMetadataType()
	{
		return this.metadata_type;
	}
	
	/**
	 * This runs before validateFormat, which relies on UniqueID being non-null.
	 */
	private void validateFields(Metadata metadata) throws EmptyFieldException
	{
		if (metadata.getUniqueID() == null || metadata.getUniqueID().equals(""))
			throw new EmptyFieldException(metadata_type,"UniqueID");
		if (metadata.getPatientID() == null || metadata.getPatientID().equals(""))
			throw new EmptyFieldException(metadata_type,"PatientID");
	}
	
	private void validateFormat(Metadata metadata) throws WrongFormatException
	{
		// A "urn:uuid:" value is accepted as it is. Any other value is accepted only up to 128
		// characters, so 129 characters throws.
		if (metadata.getUniqueID().startsWith("urn:uuid:"))
			return;
		boolean valid_uid = false;
		int length = metadata.getUniqueID().length();
		if (length <= 128)
			valid_uid = true;
		if(!valid_uid)
			throw new WrongFormatException(metadata_type, "UniqueID", metadata.getUniqueID());
	}
	
	protected void validateDateTime(String date_time, String field) throws WrongFormatException
	{
		// A value the date parser cannot read (null result) throws, with the bad value quoted in
		// the message.
		if(DateFormater.parseDate(date_time)==null)
			throw new WrongFormatException(metadata_type, field, date_time);
	}
	
	protected void validateClassification(List<IHEClassification> classifications,String metadata,String field) throws EmptyFieldException
	{
		// Every entry is checked, and the first incomplete one throws.
		for(IHEClassification classification:classifications)
			validateClassification(classification,metadata,field);		
	}
	
	protected void validateClassification(IHEClassification classification,String metadata,String field) throws EmptyFieldException
	{
		// Value, node representation and schema must all be non-empty. For the schema, only the
		// first entry is checked for null.
		if(classification.getValue()==null)
			throw new EmptyFieldException(metadata,field+" value");
		if(classification.getValue().length()==0)
			throw new EmptyFieldException(metadata,field+" value");
		if(classification.getNodeRepresentation()==null)
			throw new EmptyFieldException(metadata,field+" nodeRepresentation (code)");
		if(classification.getNodeRepresentation().length()==0)
			throw new EmptyFieldException(metadata,field+" nodeRepresentation (code)");
		if(classification.getSchema()==null)
			throw new EmptyFieldException(metadata,field+" schema");
		if(classification.getSchema().size()==0)
			throw new EmptyFieldException(metadata,field+" schema");
		if(classification.getSchema().get(0)==null)
			throw new EmptyFieldException(metadata,field+" schema");
	}
}
