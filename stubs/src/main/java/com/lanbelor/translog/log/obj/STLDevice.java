/*
 * Stand-in for the maker's transaction log (com.lanbelor.translog), which no registry serves.
 * The product that writes the log.
 */
package com.lanbelor.translog.log.obj;

public class STLDevice extends STLObj
{
	public static final STLDevice SpiritXDS = new STLDevice("SpiritXDS");
	public static final STLDevice SpiritProxy = new STLDevice("SpiritProxy");

	public STLDevice(String value)
	{
		super(value);
	}
}
