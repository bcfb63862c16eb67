package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>IPrpc</code>.
 */
public interface IPrpcAsync {
	/**
	 * onSuccess receives the String array returned by getIPvalues.
	 */
	void getIPvalues(String baseDir, String filename,AsyncCallback cb) ;
}
