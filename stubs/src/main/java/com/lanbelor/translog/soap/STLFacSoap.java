/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * The factory of SOAP logs.
 */
package com.lanbelor.translog.soap;

import com.lanbelor.translog.log.msg.STLFacBase;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

public class STLFacSoap extends STLFacBase<STLSoap>
{
	public STLFacSoap(STLType type, STLDevice device, STLActor actor, STLActorInstance instance, STLAction action,
			STLCurrentThreadPolicy policy)
	{
		super(type, device, actor, instance, action, policy);
		setInstantiateImpl((t, d, a, i, act, p) -> new STLSoapImpl(t, d, a, i, act, p));
	}
}
