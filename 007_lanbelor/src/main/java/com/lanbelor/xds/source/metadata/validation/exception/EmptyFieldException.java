/*
 * Signals a required value that is absent. The single-string form passes its message through as
 * given, while the two-string form builds "Please enter a value for <field> in
 * <metadata>Metadata".
 */
package com.lanbelor.xds.source.metadata.validation.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

public class EmptyFieldException extends SException {

	private static final long serialVersionUID = 2616586553110203345L;

	public EmptyFieldException(String exception)
	{
		super(SExceptionInfoXDS.EmptyFieldException, exception, "XDSSource");
	}
	
	public EmptyFieldException(String metadata, String field)
	{
		super(SExceptionInfoXDS.EmptyFieldException, "Please enter a value for "+field+" in "+metadata+"Metadata", "XDSSource");
	}
}
