/*
 * Async mirror of Initrpc; each callback receives the matching sync return value.
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>Initrpc</code>.
 */
public interface InitrpcAsync {
	void getXDSurls(AsyncCallback callback) ;
	void getLogBaseDir(AsyncCallback callback) ;
}
