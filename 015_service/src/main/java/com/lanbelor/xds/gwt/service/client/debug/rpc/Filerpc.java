/*
 * Declares a GWT RPC service with two calls, one returning a string array from three strings and
 * one returning error text, optionally as HTML; Util hands out one shared async proxy.
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface Filerpc extends RemoteService{


	String[] getFileValues(String baseDir, String filedir, String zz);

	String getXDSErrors(boolean andHTML);



	public static class Util {

		private static FilerpcAsync instance;

		public static FilerpcAsync getInstance(){
			if (instance == null) {
				instance = (FilerpcAsync) GWT.create(Filerpc.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "Filerpc");
			}
			return instance;
		}
	}


}
