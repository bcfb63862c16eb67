/*
 * Declares a GWT RPC service of six string-returning calls: four take an index, a name, a boundary
 * and content, and two take an index, a MIME file, a table of contents and its type. Each setter
 * adds a trailing message string. Util lazily creates one shared async proxy bound to the module
 * base URL plus "Textrpc".
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface Textrpc extends RemoteService{


	public String getRequestText(String xdsIdx,String fName, String boundry,String content);
	public String setRequestText(String xdsIdx,String fName, String boundry,String content,
			String message);
	public String getResponseText(String xdsIdx,String fName, String boundry,String content);
	public String getExceptionText(String xdsIdx,String fName, String boundry,String content);

	/**
	 * The MIME pair uses a different argument set from the request, response and exception calls,
	 * so callers cannot swap one group's arguments into the other.
	 */
	public String getMimeText(String xdsidx,String mimeFile, String mimeTOC,String tocType);
	public String setMimeText(String xdsidx,String mimeFile, String mimeTOC,String tocType,
			String message);


	/**
	 * Utility/Convenience class.
	 * Use Textrpc.Util.getInstance() to access static instance of TextrpcAsync
	 */
	public static class Util {

		private static TextrpcAsync instance;

		public static TextrpcAsync getInstance(){
			if (instance == null) {
				instance = (TextrpcAsync) GWT.create(Textrpc.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				// The literal "Textrpc" must match the server-side mapping; changing the interface
				// name alone does not change the URL.
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "Textrpc");
			}
			return instance;
		}
	}


}
