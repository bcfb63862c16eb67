/*
 * Declares a GWT RPC service taking host, user, password, from and to strings and returning a
 * single string, alongside a lazily created async proxy shared by all callers.
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface Resendrpc extends RemoteService{


	public String resend(
			String host,
			String user,
			String password,
			String from,
			String to);




	/**
	 * Utility/Convenience class.
	 * Use Resendrpc.Util.getInstance() to access static instance of ResendrpcAsync
	 */
	public static class Util {

		private static ResendrpcAsync instance;

		public static ResendrpcAsync getInstance(){
			if (instance == null) {
				instance = (ResendrpcAsync) GWT.create(Resendrpc.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				// Setting the entry point right after creation means every caller gets a proxy
				// already bound to the module base URL plus "Resendrpc".
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "Resendrpc");
			}
			return instance;
		}
	}


}
