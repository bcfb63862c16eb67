/*
 * Async mirror of Mailrpc; the callback receives the string that doMail returns on the server.
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>Mailrpc</code>.
 */
public interface MailrpcAsync {
	void doMail(String host, String user, String password, String from,String to, AsyncCallback callback) ;

}
