/*
 * Stand-in for the maker's licence client (com.lanbelor.license), which no registry serves: the
 * licensed products.
 */
package com.lanbelor.license.values;

public enum Product
{
	XDS
}
