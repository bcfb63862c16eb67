/*
 * Declares a GWT RPC service that sends five strings (host, user, password, from, to) in one call
 * and gets one string back; Util lazily builds one shared async proxy.
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface Mailrpc extends RemoteService{


	public String doMail(
			String host,
			String user,
			String password,
			String from,
			String to);




	/**
	 * Utility/Convenience class.
	 * Use Mailrpc.Util.getInstance() to access static instance of MailrpcAsync
	 */
	public static class Util {

		private static MailrpcAsync instance;

		public static MailrpcAsync getInstance(){
			if (instance == null) {
				// GWT.create returns the generated proxy, which implements both MailrpcAsync and
				// ServiceDefTarget, so both casts hold.
				instance = (MailrpcAsync) GWT.create(Mailrpc.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "Mailrpc");
			}
			return instance;
		}
	}


}
