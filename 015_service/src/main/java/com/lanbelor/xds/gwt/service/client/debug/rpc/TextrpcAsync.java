/*
 * Async mirror of Textrpc; every call adds a trailing raw AsyncCallback, whose onSuccess receives
 * the returned string as an Object.
 */
package com.lanbelor.xds.gwt.service.client.debug.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>Textrpc</code>.
 */
public interface TextrpcAsync {
    void getRequestText(String xdsIdx,String docBase, String boundry,String content,AsyncCallback callback);
    void setRequestText(String xdsIdx,String docBase, String boundry,String content,String message,AsyncCallback callback);
    void getResponseText(String xdsIdx,String docBase, String boundry,String content,AsyncCallback callback);
    void getExceptionText(String xdsIdx,String docBase, String boundry,String content,AsyncCallback callback);

    void getMimeText(String xdsidx,String mimeFile, String mimeTOC,String tocType,AsyncCallback callback);
    /**
     * The fifth string pairs by position with the sync message argument, since GWT matches async
     * methods by name and parameter types, not parameter names.
     */
    void setMimeText(String xdsidx,String mimeFile, String mimeTOC,String tocType,String content, AsyncCallback callback);


}
