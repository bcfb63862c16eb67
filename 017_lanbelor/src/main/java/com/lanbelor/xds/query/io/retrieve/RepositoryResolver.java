package com.lanbelor.xds.query.io.retrieve;

/**
 * Looks up the retrieve endpoints for a repository unique ID. Failures are reported as
 * RepositoryResolverException, not as a null result.
 */
public interface RepositoryResolver {
	//identify the repository urls (url, sslurl) that match the given unique id
	public XDSRepository getRepositoryForUniqueID(String RepositoryUniqueID) throws RepositoryResolverException;
}
