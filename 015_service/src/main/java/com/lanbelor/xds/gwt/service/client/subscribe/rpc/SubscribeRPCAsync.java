/*
 * Asynchronous twin of SubscribeRPC: each method takes the same arguments plus an untyped
 * callback, which receives the synchronous method's return value on success or the thrown error on
 * failure.
 */
package com.lanbelor.xds.gwt.service.client.subscribe.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface SubscribeRPCAsync {
	
		
	void selectSubscribe(String regurl, 	String filterUrl, AsyncCallback callback);

	void selectSubscribeOrders(String regurl, String filterUrl, AsyncCallback callback);

	void deleteSubscribeOrders(String regurl, 	String id, AsyncCallback callback);

	void updateSubscribeOrders(String regurl,String id,AsyncCallback callback);

	void subscribeTo(String regUrl,AsyncCallback callback);

	void unsubcribe(String notifChangeUrl, String subscribeID, AsyncCallback callback);

	void getSubscribeInfos(AsyncCallback callback);
	
	void getSubscribeUrls(String regurl, AsyncCallback callback);
	
	void getRegistryConfig(AsyncCallback callback);
}
