/*
 * Signals that a field needed by another field that is set has no value. The message names both
 * fields, puts a newline between its two sentences and asks for a value for the first field.
 */
package com.lanbelor.xds.source.metadata.validation.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

public class DependingValuesException extends SException {

	private static final long serialVersionUID = -1016462672317790530L;

	public DependingValuesException(String metadata,String field,String depending_field)
	{
		super(SExceptionInfoXDS.DependingValuesException,
				"The value for "+field+" depends on "+depending_field+"\n"+
				"Please enter a value for "+field+" in "+metadata+" Metadata",
				"XDSSource");
	}
}
