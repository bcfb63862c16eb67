/*
 * Stand-in for the maker's value-set model (com.lanbelor.valueset), which no registry serves: a
 * named set of codes.
 */
package com.lanbelor.valueset.model.interfaces;

public interface SchemeSet
{
	/** The code, or null when the set does not hold it. */
	Code getCode(String code);
}
