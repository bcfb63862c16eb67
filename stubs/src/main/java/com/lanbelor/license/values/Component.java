/*
 * Stand-in for the maker's licence client (com.lanbelor.license), which no registry serves: the
 * licensed components of a product.
 */
package com.lanbelor.license.values;

public enum Component
{
	XDS_b
}
