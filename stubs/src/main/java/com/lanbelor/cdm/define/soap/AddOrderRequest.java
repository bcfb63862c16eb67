/*
 * Stand-in for the maker's clinical document manager definitions (com.lanbelor.cdm), which no
 * registry serves: the AddOrder request (SOAP action, element and attribute names), in the
 * namespace DeleteItemQueryResponse.Namespace. The values are the stand-in's own.
 */
package com.lanbelor.cdm.define.soap;

public final class AddOrderRequest
{
	public static final String SOAPAction = "urn:cdm:2010:AddOrder";
	public static final String NodeName = "AddOrderRequest";

	private AddOrderRequest()
	{
	}

	/** The order element inside the request. */
	public static final class AddOrder
	{
		public static final String NodeName = "AddOrder";

		/** Its attributes: patient id, order type number, due time (UTC) and document id. */
		public enum Attribute
		{
			bpkgh, type, timestamp, docid
		}

		private AddOrder()
		{
		}
	}
}
