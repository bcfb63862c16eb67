/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * Says under which key a factory keeps the log it made, so that later code on the same thread
 * (or, for a policy with another key, the same key) finds it again.
 */
package com.lanbelor.translog.log.obj;

public class STLCurrentThreadPolicy extends STLObj
{
	/** One log per thread and device, actor and action. */
	public static final STLCurrentThreadPolicy SingleInstanceOnThread = new STLCurrentThreadPolicy("SingleInstanceOnThread");

	public STLCurrentThreadPolicy(String value)
	{
		super(value);
	}

	public String key()
	{
		return "thread-" + Thread.currentThread().getId();
	}

	public String getCurrentThreadPolicyID(STLDevice device, STLActor actor, STLAction action)
	{
		return value() + "|" + key() + "|" + device + "|" + actor + "|" + action;
	}
}
