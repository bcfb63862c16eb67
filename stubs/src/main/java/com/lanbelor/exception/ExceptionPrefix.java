/*
 * Stand-in for the maker's exception framework (com.lanbelor.exception), which no registry serves:
 * the prefix that groups exception codes by their origin.
 */
package com.lanbelor.exception;

public enum ExceptionPrefix
{
	XDS, SOAP, GENERAL, UNKNOWN
}
