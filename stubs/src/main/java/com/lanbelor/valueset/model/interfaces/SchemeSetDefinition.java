/*
 * Stand-in for the maker's value-set model (com.lanbelor.valueset), which no registry serves: names
 * a scheme set and the code system that holds it.
 */
package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.model.CSDefinition;

public interface SchemeSetDefinition
{
	CSDefinition getCSDefinition();

	String name();
}
