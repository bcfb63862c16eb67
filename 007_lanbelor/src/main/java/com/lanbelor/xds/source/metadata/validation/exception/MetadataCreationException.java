/*
 * Reports a failure while creating metadata, either from a message or by wrapping a cause. Both
 * forms pass the same error info and the "XDSSource" string to SException.
 */
package com.lanbelor.xds.source.metadata.validation.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

public class MetadataCreationException extends SException {

	private static final long serialVersionUID = 6248459415289353485L;

	public MetadataCreationException(String msg)
	{
		super(SExceptionInfoXDS.MetadataCreationException, msg, "XDSSource");
	}
	
	public MetadataCreationException(Throwable t)
	{
		super(SExceptionInfoXDS.MetadataCreationException, "XDSSource", t);
	}
}
