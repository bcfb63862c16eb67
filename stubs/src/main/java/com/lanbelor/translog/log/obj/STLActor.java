/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * The IHE actor that writes the log.
 */
package com.lanbelor.translog.log.obj;

public class STLActor extends STLObj
{
	public static final STLActor XDS = new STLActor("XDS");
	public static final STLActor XdsRegistry = new STLActor("XdsRegistry");
	public static final STLActor XdsRepository = new STLActor("XdsRepository");
	public static final STLActor XdsDsubBroker = new STLActor("XdsDsubBroker");
	public static final STLActor XdsRegistryProxy = new STLActor("XdsRegistryProxy");

	public STLActor(String value)
	{
		super(value);
	}
}
