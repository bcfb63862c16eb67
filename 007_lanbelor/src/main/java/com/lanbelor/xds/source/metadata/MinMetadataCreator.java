package com.lanbelor.xds.source.metadata;

import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.validation.MinimumDocumentValidation;
import com.lanbelor.xds.source.metadata.validation.MinimumFolderValidation;
import com.lanbelor.xds.source.metadata.validation.MinimumSubmissionSetValidation;

/**
 * The Class MinMetadataCreator.
 */
public class MinMetadataCreator extends MetadataCreator {

	/**
	 * Instantiates a new min metadata creator.
	 * 
	 * @param sdi the sdi
	 * @param ssm the ssm
	 * @param fm the fm
	 */
	public MinMetadataCreator(
			SourceDocumentItem[] sdi,
			SubmissionSetMetadata ssm,
			FolderMetadata fm) {
		super(sdi, ssm, fm);
		
		// Set after super so the minimum rules replace any validators the base constructor
		// installed: no author is required and most codes become optional.
		setDocumentValidator(new MinimumDocumentValidation());
		setSubmissionSetValidator(new MinimumSubmissionSetValidation());
		setFolderValidator(new MinimumFolderValidation());
	}

}
