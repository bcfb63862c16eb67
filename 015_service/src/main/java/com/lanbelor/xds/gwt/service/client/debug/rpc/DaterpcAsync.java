package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>Daterpc</code>.
 */
public interface DaterpcAsync {
	/**
	 * The String array from getDates arrives in onSuccess.
	 */
	void getDates(String docBase, AsyncCallback callback) ;
}
