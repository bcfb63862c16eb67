/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * The configured instance of the actor.
 */
package com.lanbelor.translog.log.obj;

public class STLActorInstance extends STLObj
{
	public static final STLActorInstance ActorInstance_Unkown = new STLActorInstance("ActorInstance_Unkown");

	public STLActorInstance(String value)
	{
		super(value);
	}
}
