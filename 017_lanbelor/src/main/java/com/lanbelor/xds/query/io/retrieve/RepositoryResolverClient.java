/*
 * Lazily creates one shared instance using double-checked locking on the volatile field.
 * getRepositoryResolver returns a new ValueSetRepositoryResolver on every call.
 */
package com.lanbelor.xds.query.io.retrieve;

public class RepositoryResolverClient {
	private static volatile RepositoryResolverClient instance = null;

	public static RepositoryResolverClient getInstance()
	{
		if(instance == null) {
			synchronized(RepositoryResolverClient.class) {
				if(instance == null) {
				try {
					instance = new RepositoryResolverClient();
				} catch (Exception e) {
					// If construction fails, the trace is printed and getInstance returns null.
					e.printStackTrace();
				}
				}
			}
		}
		return instance;
	}

	private RepositoryResolverClient()
	{}

	public RepositoryResolver getRepositoryResolver()
	{		
		return new ValueSetRepositoryResolver();
	}

}
