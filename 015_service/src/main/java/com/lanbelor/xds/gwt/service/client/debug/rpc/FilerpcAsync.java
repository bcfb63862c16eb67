/*
 * Async mirror of Filerpc; arguments pair with the sync calls by position, and the callback
 * receives the return value.
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>Filerpc</code>.
 */
public interface FilerpcAsync {
	void getFileValues(String baseDir, String filename, String chunkNum, AsyncCallback callback) ;
	void getXDSErrors(boolean andHTML, AsyncCallback callback) ;
}
