/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: the
 * base of configured resources (endpoints, communities, filters ...).
 */
package com.lanbelor.susi.core.resource;

import com.lanbelor.susi.core.SusiCodeObject;

public class SusiResourceImpl extends SusiCodeObject
{
	private static final long serialVersionUID = 1L;
}
