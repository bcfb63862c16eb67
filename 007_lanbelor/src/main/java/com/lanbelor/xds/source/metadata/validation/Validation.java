package com.lanbelor.xds.source.metadata.validation;

import com.lanbelor.xds.metadata.Metadata;
import com.lanbelor.xds.source.metadata.validation.exception.DependingValuesException;
import com.lanbelor.xds.source.metadata.validation.exception.EmptyFieldException;
import com.lanbelor.xds.source.metadata.validation.exception.WrongFormatException;

/**
 * Common contract of the metadata validators. Implementations return the same metadata they were
 * given, or throw on the first check that fails.
 */
public interface Validation {

	/**
	 * Validates a given Metadata.
	 * @param metdata The metadata to be validated.
	 * @return The validated metadata.
	 * @throws EmptyFieldException A required field value is missing.
	 * @throws WrongFormatException A field has the wrong format.
	 * @throws DependingValuesException A depending values has been set incorrectly.
	 */
	public Metadata validate(Metadata metdata) throws EmptyFieldException, WrongFormatException, DependingValuesException;
}
