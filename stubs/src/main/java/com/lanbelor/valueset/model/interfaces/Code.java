/*
 * Stand-in for the maker's value-set model (com.lanbelor.valueset), which no registry serves: one
 * coded value.
 */
package com.lanbelor.valueset.model.interfaces;

public interface Code
{
	String getCode();

	String getDisplay();

	String getCodingScheme();
}
