/*
 * Stand-in for the maker's configuration interfaces (com.lanbelor.config), which no registry
 * serves: a configured integrated document source/repository of a community.
 */
package com.lanbelor.config.interfaces.xds;

public interface XdsISourceResource
{
	String getUniqueID();
}
