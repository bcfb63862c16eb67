/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * Makes the logs for one type, device, actor, instance and action, and keeps each under the key of
 * its current-thread policy so that instanceCurrentThread finds it again.
 */
package com.lanbelor.translog.log.msg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

public class STLFacBase<T extends STL>
{
	private static final Map<String, STL> CURRENT = new ConcurrentHashMap<String, STL>();

	private final STLType type;
	private final STLDevice device;
	private final STLActor actor;
	private final STLActorInstance instance;
	private final STLAction action;
	private final STLCurrentThreadPolicy policy;
	private STLInstantiateImpl<T> instantiateImpl;

	public STLFacBase(STLType type, STLDevice device, STLActor actor, STLActorInstance instance, STLAction action,
			STLCurrentThreadPolicy policy)
	{
		this.type = type;
		this.device = device;
		this.actor = actor;
		this.instance = instance;
		this.action = action;
		this.policy = policy;
	}

	public void setInstantiateImpl(STLInstantiateImpl<T> instantiateImpl)
	{
		this.instantiateImpl = instantiateImpl;
	}

	@SuppressWarnings("unchecked")
	public T instantiate()
	{
		T stl = instantiateImpl != null ? instantiateImpl.newSTLInstance(type, device, actor, instance, action, policy)
				: (T) new STLBase(type, device, actor, instance, action, policy);
		if (policy != null)
		{
			CURRENT.put(policy.getCurrentThreadPolicyID(device, actor, action), stl);
		}
		return stl;
	}

	/** The log this factory made last under the current key of its policy, or null. */
	@SuppressWarnings("unchecked")
	public T instanceCurrentThread()
	{
		return policy == null ? null : (T) CURRENT.get(policy.getCurrentThreadPolicyID(device, actor, action));
	}
}
