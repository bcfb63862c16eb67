/*
 * Stand-in for the maker's cluster groups (com.lanbelor.groups), which no registry serves: one
 * group a member has joined, a JGroups channel connected to the cluster of the group's name. The
 * coordinator is the first member of the current view.
 */
package com.lanbelor.groups.cluster.group;

import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.View;

public class Group
{
	private final String name;
	private final JChannel channel;

	Group(String name, JChannel channel)
	{
		this.name = name;
		this.channel = channel;
	}

	public String getGroupName()
	{
		return name;
	}

	public boolean isCoordinator()
	{
		View view = channel.getView();
		Address self = channel.getAddress();
		return view != null && self != null && self.equals(view.getMembers().get(0));
	}

	JChannel channel()
	{
		return channel;
	}
}
