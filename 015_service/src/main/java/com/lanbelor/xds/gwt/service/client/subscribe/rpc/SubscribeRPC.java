/*
 * Declares the synchronous contract of the subscription RPC service, which SubscribeRPCImpl
 * implements on the server. Util hands client code one cached asynchronous proxy for that service.
 */
package com.lanbelor.xds.gwt.service.client.subscribe.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.xds.gwt.service.client.subscribe.ihesubsC;

public interface SubscribeRPC extends RemoteService {

	
	public ihesubsC[] selectSubscribe(String regurl, String filterUrl);

	public ihesubsC[] selectSubscribeOrders(String regurl, String filterUrl);

	public void deleteSubscribeOrders(String regurl, String id);

	public void updateSubscribeOrders(String regurl, String id);

	public String[] subscribeTo(String regurl);

	public String unsubcribe(String notifChangeUrl, String subscribeID);

	public String[] getSubscribeInfos();
	
	public String[] getSubscribeUrls(String regurl);
	
	public String[] getRegistryConfig();


	/**
	 * Utility/Convenience class.
	 * Use SubscribeRPC.Util.getInstance() to access static instance of SubscribeRPCAsync.
	 */
	public static class Util { 
		
		private static SubscribeRPCAsync instance;

		public static SubscribeRPCAsync getInstance(){
			
			// The proxy is built on first use only, and every later call returns the same instance
			// with its entry point already set.
			if (instance == null) {
				instance = (SubscribeRPCAsync) GWT.create(SubscribeRPC.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				// The endpoint is the module base URL plus "SubscribeRPC", so the servlet has to
				// answer at that path under the module.
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "SubscribeRPC");
			}
			return instance;
		}
	}

}
