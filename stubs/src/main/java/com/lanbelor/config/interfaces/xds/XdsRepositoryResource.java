/*
 * Stand-in for the maker's configuration interfaces (com.lanbelor.config), which no registry
 * serves: a configured XDS repository of a community.
 */
package com.lanbelor.config.interfaces.xds;

import com.lanbelor.config.interfaces.WSE;

public interface XdsRepositoryResource
{
	String getUniqueID();

	/** Where the repository takes ITI-86 Remove Documents requests, or null. */
	WSE getRemoveDocumentEndpoint();
}
