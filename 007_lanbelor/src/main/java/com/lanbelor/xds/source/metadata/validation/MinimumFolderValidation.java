package com.lanbelor.xds.source.metadata.validation;

import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.Metadata;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;

/**
 * The Class MinimumFolderValidation.
 */
public class MinimumFolderValidation 
	extends ValidationBase implements Validation {
	
	/**
	 * Instantiates a new minimum folder validation.
	 */
	public MinimumFolderValidation() {
		super("MinimumFolder");
	}
	
	@Override
	public Metadata validate(Metadata metadata) 
		throws EmptyFieldException, WrongFormatException {
		
		// A null folder is allowed and returned unchecked, as in FolderValidation.
		if (metadata == null) return metadata;
		
		// There is no validateBase call; only unique ID and UUID are required.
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
	private void validateClassification(FolderMetadata metadata) 
		throws EmptyFieldException {
		
		// Codes are optional here; an empty list is not rejected by this class but is still passed
		// to the shared check.
		if (metadata.getCodeList() != null) {
			validateClassification(metadata.getCodeList(), 
				getMetadataType(), "Code List");
		}
	}
}
