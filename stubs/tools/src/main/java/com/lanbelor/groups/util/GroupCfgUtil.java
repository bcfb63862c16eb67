/*
 * Stand-in for the maker's cluster groups (com.lanbelor.groups), which no registry serves: the
 * names of the default groups, each a JGroups cluster.
 */
package com.lanbelor.groups.util;

public class GroupCfgUtil
{
	public static final String DefaultGroupCfg_XDS = "XDS";
	public static final String DefaultGroupCfg_Backend = "Backend";

	/**
	 * The JGroups stack: the file or class path resource that the system property
	 * groups.jgroups.config names, by default groups/xds-groups.xml (TCP on 127.0.0.1).
	 */
	public static String stackConfig()
	{
		return System.getProperty("groups.jgroups.config", "groups/xds-groups.xml");
	}
}
