/*
 * Plain checked exception that carries only a message string, passed straight to Exception.
 */
package com.lanbelor.xds.query.io.retrieve;

public class RepositoryResolverInitiatingException extends Exception{
	private static final long serialVersionUID = 9143516104850423074L;
	
	
	public RepositoryResolverInitiatingException(String exception){
		super(exception);
	}
	
}
