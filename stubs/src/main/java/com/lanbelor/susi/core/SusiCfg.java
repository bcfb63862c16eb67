/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * loaded configuration (one deployable), by name.
 */
package com.lanbelor.susi.core;

public interface SusiCfg
{
	/** Look-ups starting at the configuration's root. */
	SusiFilter filter();

	String getName();
}
