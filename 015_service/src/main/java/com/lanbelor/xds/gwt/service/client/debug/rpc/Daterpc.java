/*
 * Declares a GWT RPC service that maps a document base string to an array of date strings, with a
 * lazily created shared async proxy.
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface Daterpc extends RemoteService{

	String[] getDates(String docBase);

	/**
	 * Utility/Convenience class.
	 * Use Daterpc.Util.getInstance() to access static instance of DaterpcAsync
	 */
	public static class Util {

		private static DaterpcAsync instance;

		public static DaterpcAsync getInstance(){
			if (instance == null) {
				instance = (DaterpcAsync) GWT.create(Daterpc.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				// The endpoint is the module base URL plus the literal service name, so the server
				// servlet has to answer at that path.
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "Daterpc");
			}
			return instance;
		}
	}


}
