/*
 * Stand-in for the maker's licence client (com.lanbelor.license), which no registry serves: the
 * component a limited licence is asked for, and the amount in use to check against the limit.
 */
package com.lanbelor.license.enforcement;

import com.lanbelor.license.values.Component;

public interface ComponentLimitCallback
{
	/** The amount in use (e.g. documents stored). */
	int calculateComponentLimit();

	Component assignedComponent();
}
