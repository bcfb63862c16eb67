/*
 * Declares a GWT RPC service with two argument-free calls, one returning a string array of URLs
 * and one returning the log base directory, plus a shared async proxy.
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface Initrpc extends RemoteService{


	String[] getXDSurls();

	String getLogBaseDir();



	public static class Util {

		private static InitrpcAsync instance;

		public static InitrpcAsync getInstance(){
			if (instance == null) {
				instance = (InitrpcAsync) GWT.create(Initrpc.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "Initrpc");
			}
			return instance;
		}
	}


}
