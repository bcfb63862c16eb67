/*
 * Declares a GWT RPC service that turns a base directory and file name into a string array, plus a
 * lazily created shared async proxy.
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface IPrpc extends RemoteService{


	public String[] getIPvalues(String baseDir, String filename);




	/**
	 * Utility/Convenience class.
	 * Use IPrpc.Util.getInstance() to access static instance of IPrpcAsync
	 */
	public static class Util {

		private static IPrpcAsync instance;

		public static IPrpcAsync getInstance(){
			// The proxy is built only on the first call; later calls reuse the same instance, so
			// the entry point is set once per module load.
			if (instance == null) {
				instance = (IPrpcAsync) GWT.create(IPrpc.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "IPrpc");
			}
			return instance;
		}
	}


}
