/*
 * Stand-in for the maker's configuration interfaces (com.lanbelor.config), which no registry
 * serves: the configured patient-id domains.
 */
package com.lanbelor.config.interfaces.domain;

import java.util.List;

import com.lanbelor.codesystem.exception.CodeSystemException;

public interface Domains
{
	/**
	 * The domain of the given type; null when none and not mustExist; with unique, more than one
	 * is an error.
	 */
	Domain singleDomain(Domain.DomainType type, boolean mustExist, boolean unique) throws CodeSystemException;

	List<Domain> list();

	/** The domain with this id, or null. */
	Domain domain(String id);
}
