package com.lanbelor.xds.source.metadata.validation;

import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.Metadata;
import com.lanbelor.xds.source.metadata.validation.exception.DependingValuesException;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;

/**
 * The Class FolderValidation.
 */
public class FolderValidation 
	extends ValidationBase implements Validation {

	/**
	 * Instantiates a new folder validation.
	 */
	public FolderValidation() {
		super("Folder");
	}
	
	@Override
	public Metadata validate(Metadata metadata) 
		throws EmptyFieldException, WrongFormatException,
		       DependingValuesException {
		
		// A folder is optional: null skips every check and is returned as null.
		if (metadata == null) return null;
		
		super.validateBase(metadata);	
		validateFields((FolderMetadata)metadata);
		validateClassification((FolderMetadata)metadata);
		
		return metadata;
	}

	/**
	 * Validate fields.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws EmptyFieldException the empty field exception
	 */
	private void validateFields(FolderMetadata metadata) 
		throws EmptyFieldException {
		
		// The code list must hold at least one entry, which also guarantees validateClassification
		// receives a non-null list.
		if (metadata.getCodeList() == null
      		|| metadata.getCodeList().size() == 0) {
			
			throw new EmptyFieldException(getMetadataType(), "Code List");
		}
	}
	
	/**
	 * Validate classification.
	 * 
	 * @param metadata the metadata
	 * 
	 * @throws EmptyFieldException the empty field exception
	 */
	private void validateClassification(FolderMetadata metadata) 
		throws EmptyFieldException {
		
		validateClassification(metadata.getCodeList(), 
				getMetadataType(), "Code List");
	}
	
}
