package com.lanbelor.xds.impl.misc.ebxml;

import org.oasis.ebxml.registry.bindings.rs.RegistryResponseType;

/**
 * The answer of a processed Request: a RegistryResponse, or an AdhocQueryResponse for a query.
 */
public class Response {

	private final RegistryResponseType message;

	public Response(RegistryResponseType message) {
		this.message = message;
	}

	public RegistryResponseType getMessage() {
		return message;
	}
}
