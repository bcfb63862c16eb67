/*
 * Stand-in for the maker's general-purpose utilities (com.lanbelor.generalpurpose), which no
 * registry serves: a patient id with its assigning authority.
 */
package com.lanbelor.generalpurpose.utils.hl7;

public interface PatID
{
	String getId();

	/** The assigning authority's universal id (OID), or null. */
	String getAssigningAuthority();
}
