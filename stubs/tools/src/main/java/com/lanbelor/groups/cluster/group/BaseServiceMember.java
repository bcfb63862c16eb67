/*
 * Stand-in for the maker's cluster groups (com.lanbelor.groups), which no registry serves: a
 * service (type and instance) that is a member of groups over JGroups 3.6. serviceStart joins
 * each group and tells the others; the subclass hears of the other members' service messages, of
 * each new view, of members that join or leave and of a change of coordinator (the first member
 * of the view).
 */
package com.lanbelor.groups.cluster.group;

import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.util.GroupCfgUtil;

import java.util.ArrayList;
import java.util.List;

import org.jgroups.Address;
import org.jgroups.Event;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.PhysicalAddress;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;

public abstract class BaseServiceMember
{
	private final String[] groupCfgs;
	private final String type;
	private final String instance;
	private final List<Group> groups = new ArrayList<Group>();

	public BaseServiceMember(String[] groupCfgs, String type, String instance)
	{
		this.groupCfgs = groupCfgs;
		this.type = type;
		this.instance = instance;
	}

	public String getServiceTypeInstanceStr()
	{
		return type + "/" + instance;
	}

	/** Joins every group and sends serviceStart to it. */
	public void serviceStart() throws Exception
	{
		for (String cfg : groupCfgs)
		{
			JChannel channel = new JChannel(GroupCfgUtil.stackConfig());
			Group group = new Group(cfg, channel);
			channel.setReceiver(new Listener(group));
			channel.connect(cfg);
			groups.add(group);
			channel.send(new Message(null, new MessageHeader(MessageHeader.SERVICE_START, type, instance)));
		}
	}

	public abstract void serviceStart(Group group, Address addr, String serviceType, String serviceInstance,
			MessageHeader header, Message msg);

	public abstract void serviceStop(Group group, Address addr, PhysicalAddress phAddr, String serviceType,
			String serviceInstance, MessageHeader header, Message msg);

	public abstract void serviceNotification(Group group, Address addr, PhysicalAddress phAddr, String serviceType,
			String serviceInstance, MessageHeader header, Message msg);

	public abstract void groupViewChanged(Group group);

	public abstract void newMemeber(Group group, Address addr);

	public abstract void lostMemeber(Group group, Address addr, PhysicalAddress phAddr);

	public abstract void coordinatorChange(Group group, Address oldCoordinator, Address newCoordinator);

	private final class Listener extends ReceiverAdapter
	{
		private final Group group;
		private View last;

		Listener(Group group)
		{
			this.group = group;
		}

		private PhysicalAddress physical(Address a)
		{
			return (PhysicalAddress) group.channel().down(new Event(Event.GET_PHYSICAL_ADDRESS, a));
		}

		@Override
		public void receive(Message msg)
		{
			if (msg.getSrc() == null || msg.getSrc().equals(group.channel().getAddress()))
				return;
			Object o = msg.getObject();
			if (!(o instanceof MessageHeader))
				return;
			MessageHeader h = (MessageHeader) o;
			Address src = msg.getSrc();
			if (MessageHeader.SERVICE_START.equals(h.getKind()))
				serviceStart(group, src, h.getServiceType(), h.getServiceInstance(), h, msg);
			else if (MessageHeader.SERVICE_STOP.equals(h.getKind()))
				serviceStop(group, src, physical(src), h.getServiceType(), h.getServiceInstance(), h, msg);
			else
				serviceNotification(group, src, physical(src), h.getServiceType(), h.getServiceInstance(), h, msg);
		}

		@Override
		public void viewAccepted(View view)
		{
			View old = last;
			last = view;
			groupViewChanged(group);
			Address oldCoord = old == null ? null : old.getMembers().get(0);
			for (Address a : view.getMembers())
			{
				if (old != null && !old.containsMember(a))
					newMemeber(group, a);
			}
			if (old != null)
			{
				for (Address a : old.getMembers())
				{
					if (!view.containsMember(a))
						lostMemeber(group, a, physical(a));
				}
			}
			Address newCoord = view.getMembers().get(0);
			if (!newCoord.equals(oldCoord))
				coordinatorChange(group, oldCoord, newCoord);
		}
	}
}
