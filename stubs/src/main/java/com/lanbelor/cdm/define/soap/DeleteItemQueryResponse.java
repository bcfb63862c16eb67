/*
 * Stand-in for the maker's clinical document manager definitions (com.lanbelor.cdm), which no
 * registry serves: the namespace of the manager's SOAP messages. The value is the stand-in's own.
 */
package com.lanbelor.cdm.define.soap;

public final class DeleteItemQueryResponse
{
	public static final String Namespace = "urn:cdm:2010";

	private DeleteItemQueryResponse()
	{
	}
}
