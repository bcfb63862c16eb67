/*
 * Resolver that ignores the given unique ID and returns a new XDSRepository whose four URLs are
 * all null.
 */
package com.lanbelor.xds.query.io.retrieve;

public class ValueSetRepositoryResolver implements RepositoryResolver {

	@Override
	public XDSRepository getRepositoryForUniqueID(String RepositoryUniqueID)
	throws RepositoryResolverException {
			
		return new XDSRepository();
	}

}
