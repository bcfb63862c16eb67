/*
 * Callback form of ConfigRPC used by the client; each method sends the same arguments and delivers
 * the result or the failure to the given AsyncCallback.
 */
package com.lanbelor.xds.gwt.service.client.config.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ConfigRPCAsync {
	public void getXDSConfig(AsyncCallback callback); 
	public void doDropCreate( String url, String dbid, String password, AsyncCallback callback );
	public void reloadConfig( String url, AsyncCallback callback );
	public void getOrganizations( AsyncCallback callback ); 

}
