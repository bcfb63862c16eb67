/*
 * Stand-in for the maker's value-set model (com.lanbelor.valueset), which no registry serves: a code
 * system made of scheme sets.
 */
package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.exception.CodeSystemException;

public interface SchemeSetSystem
{
	/** The scheme set; throws when the code system does not hold it. */
	SchemeSet schemeSetNN(String name) throws CodeSystemException;

	SchemeSet schemeSetNN(SchemeSetDefinition def) throws CodeSystemException;
}
