/*
 * Error type declared by RepositoryResolver lookups. It passes the message to SException with the
 * resolver info code and the fixed "XDSConsumer" label.
 */
package com.lanbelor.xds.query.io.retrieve;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;

public class RepositoryResolverException extends SException{
	private static final long serialVersionUID = 9143516104850423074L;
	
	public RepositoryResolverException(String exception){
		super(SExceptionInfoXDS.RepositoryResolverException, exception, "XDSConsumer");
	}
	
}
