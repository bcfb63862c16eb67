/*
 * Async mirror of Resendrpc; the callback receives the string that resend returns on the server.
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>Resendrpc</code>.
 */
public interface ResendrpcAsync {
	void resend(String host, String user, String password, String from,String to, AsyncCallback callback) ;

}
