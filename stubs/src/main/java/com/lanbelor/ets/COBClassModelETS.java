/*
 * Stand-in for the maker's electronic-signature library (com.lanbelor.ets), which no registry
 * serves: its configuration types. The stand-in configures none, so init registers nothing.
 */
package com.lanbelor.ets;

public final class COBClassModelETS
{
	private COBClassModelETS()
	{
	}

	public static void init()
	{
	}
}
