/*
 * Async form of LoginRPC; the login result arrives through the callback.
 */
package com.lanbelor.xds.gwt.service.client.login.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface LoginRPCAsync {
	 void getLogin(String user, String pass, AsyncCallback callback);
}
