/*
 * Stand-in for the maker's key resolver interface (com.lanbelor.KeyValuesResolver), which no
 * registry serves. It hands a value to the ${KEY} placeholders of an ATNA client audit
 * (com.lanbelor.atna.client.objects.Audit).
 */
package com.lanbelor;

public interface KeyValuesResolver
{
	/**
	 * The value for the key, or null when this resolver does not know it.
	 */
	String resolveKey(String key) throws Exception;
}
