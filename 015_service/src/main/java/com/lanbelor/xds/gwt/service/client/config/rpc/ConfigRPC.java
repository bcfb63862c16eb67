/*
 * Synchronous GWT RPC contract for configuration calls, with a client proxy built on demand in
 * Util. Clients call the ConfigRPCAsync twin, whose methods take the same arguments but return
 * results through callbacks.
 */
package com.lanbelor.xds.gwt.service.client.config.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface ConfigRPC extends RemoteService {
	public String[] getXDSConfig() throws Exception; 
	public String doDropCreate( String url, String dbid, String password ) throws Exception;
	public String reloadConfig( String url ) throws Exception;	
	public String[] getOrganizations() throws Exception; 

	public static class Util {
		private static ConfigRPCAsync instance;

		/**
		 * Builds the proxy on the first call and reuses it afterwards; the endpoint is the module
		 * base URL plus "ConfigRPC", which must match the servlet mapping on the server.
		 */
		public static ConfigRPCAsync getInstance(){
			if (instance == null) {
				instance = (ConfigRPCAsync) GWT.create(ConfigRPC.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "ConfigRPC");
			}
			return instance;
		}
    }
}
