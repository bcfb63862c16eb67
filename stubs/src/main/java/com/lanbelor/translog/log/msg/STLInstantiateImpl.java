/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * Makes the logs of a factory, so that a factory can hand out a subclass.
 */
package com.lanbelor.translog.log.msg;

import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

public interface STLInstantiateImpl<T extends STL>
{
	T newSTLInstance(STLType type, STLDevice device, STLActor actor, STLActorInstance instance, STLAction action,
			STLCurrentThreadPolicy policy);
}
