/*
 * Stand-in for the maker's configuration interfaces (com.lanbelor.config), which no registry
 * serves: an XDS affinity domain community with its repositories, integrated sources and
 * patient-id domains.
 */
package com.lanbelor.config.interfaces;

import java.util.List;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.xds.XdsISourceResource;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;

public interface Community
{
	/** The home community id. */
	String communityID();

	List<XdsRepositoryResource> repositories();

	/** The repository with this uniqueId, or null. */
	XdsRepositoryResource repository(String uniqueId);

	List<XdsISourceResource> xdsisources();

	/** The integrated source with this uniqueId, or null. */
	XdsISourceResource xdsisource(String uniqueId);

	Domains domains();
}
