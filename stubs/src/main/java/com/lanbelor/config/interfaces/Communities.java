/*
 * Stand-in for the maker's configuration interfaces (com.lanbelor.config), which no registry
 * serves: a set of communities, one of them the local one.
 */
package com.lanbelor.config.interfaces;

public interface Communities
{
	/** The local community; throws when none is configured. */
	Community localCommunityNN() throws Exception;
}
