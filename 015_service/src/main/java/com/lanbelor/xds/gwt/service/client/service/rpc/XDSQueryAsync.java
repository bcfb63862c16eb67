/*
 * Mirrors each XDSQuery method as a non-blocking call for the browser: same name, same parameters
 * in the same order, a void return and a trailing AsyncCallback that receives the outcome.
 * Instances come only from XDSQuery.Util.getInstance(), which creates the generated proxy and sets
 * its entry point. Each call returns at once, and the result arrives later through the callback's
 * onSuccess or onFailure.
 */
package com.lanbelor.xds.gwt.service.client.service.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.xds.gwt.service.client.service.RespChild;

/**
 * The callbacks are raw, so onSuccess receives a plain Object: a RespData for the query methods
 * and a String for setSSLConfig and the write methods, which each callback must cast itself.
 */
public interface XDSQueryAsync {
	void setSSLConfig(String keystore, String keystorepwd, String truststore, String truststorepwd, AsyncCallback callback);
	/**
	 * Replies to several calls in flight may arrive in any order, so a callback that depends on
	 * another call's result has to wait for it rather than rely on call order.
	 */
	void getPatients(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction, AsyncCallback callback);
	void getFoldersForPatient(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction, AsyncCallback callback);
	void getDocumentForFolder(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String folderid, String xaction, AsyncCallback callback);
	void getSubmissionSetsForPatient(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction, AsyncCallback callback);
	void getDocumentForSubmissionSet(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String submissionsetid, String xaction, AsyncCallback callback);
	void getAllForPatient(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction, AsyncCallback callback);
	void getDocumentsForPatient(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction, AsyncCallback callback);
	void getDocumentForDocument(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String docid, String xaction, AsyncCallback callback);
	/**
	 * Matches the XDSQuery signature with docid and xuuid before xaction; keeping the argument
	 * order identical to the synchronous interface is what lets GWT accept the pair.
	 */
	void getHistoryForDocument(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String docid, String xuuid, String xaction, AsyncCallback callback);
	void getHistoryForFolder(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String folderid, String xaction, AsyncCallback callback);
	void resendRequest(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction, AsyncCallback callback);
	/**
	 * GWT RPC serializes the RespChild row into the request, so the server works on its own copy
	 * and the caller's object is not changed by the call.
	 */
	void setNewPatient(String urlname, boolean secure, String idchecked, String ssn, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String url, RespChild row, AsyncCallback callback);
	void setNewStatus(boolean secure, String idchecked, String url, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String statusCommit, RespChild row, String password, AsyncCallback callback);
	void deleteItem(boolean secure, String idchecked, String url, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String itemName, RespChild row, String password, AsyncCallback callback);
	void updateDoc(String url, String username, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String cdataUpdate, RespChild row, AsyncCallback callback);
}
