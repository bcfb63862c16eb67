/*
 * Reports a field whose value failed a format check, quoting the value, for example "The value for
 * Submission Time in SubmissionSetMetadata has the wrong format 'abc'".
 */
package com.lanbelor.xds.source.metadata.validation.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

public class WrongFormatException extends SException {

	private static final long serialVersionUID = 4458122064910766817L;

	public WrongFormatException(String metadata,String field,String value)
	{
		super(SExceptionInfoXDS.WrongFormatException,
				"The value for "+field+" in "+metadata+"Metadata has the wrong format '"+value+"'",
				"XDSSource");
	}
}
