package com.lanbelor.xds.gwt.service.client.subscribe.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface SubscribeRPCAsync {
	
		
	void selectSubscribe(String regurl, 	String filterUrl, AsyncCallback argsList);

	void selectSubscribeOrders(String regurl, String filterUrl, AsyncCallback argsList);

	void deleteSubscribeOrders(String regurl, 	String id, AsyncCallback callback);

	void updateSubscribeOrders(String regurl,String id,AsyncCallback argsList);

	void subscribeTo(String regUrl,AsyncCallback argsList);

	void unsubcribe(String notifChangeUrl, String subscribeID, AsyncCallback callback);

	void getSubscribeInfos(AsyncCallback argsList);
	
	void getSubscribeUrls(String regurl, AsyncCallback argsList);
	
	void getRegistryConfig(AsyncCallback argsList);
}
