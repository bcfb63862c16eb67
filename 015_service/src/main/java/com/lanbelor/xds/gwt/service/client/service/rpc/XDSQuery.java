/*
 * Declares the GWT RPC contract the browser client uses to run queries and updates on the server,
 * and hands out one shared asynchronous proxy for it. Callers never implement this interface on
 * the client. They call XDSQuery.Util.getInstance() and invoke the matching method on
 * XDSQueryAsync, which GWT pairs with this interface by name and signature. Query methods return a
 * RespData, while setSSLConfig and the write methods return a String.
 */
package com.lanbelor.xds.gwt.service.client.service.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.xds.gwt.service.client.service.RespChild;
import com.lanbelor.xds.gwt.service.client.service.RespData;

public interface XDSQuery extends RemoteService {
	public String setSSLConfig(String keystore, String keystorepwd, String truststore, String truststorepwd);
	/**
	 * The query methods down to resendRequest share this leading parameter list and differ only in
	 * the extra id strings placed before xaction. Any change here must be copied, in the same
	 * order, to XDSQueryAsync with the callback last, or the GWT compiler rejects the pair.
	 */
	public RespData getPatients(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction);
	public RespData getFoldersForPatient(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction);
	public RespData getDocumentForFolder(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String folderid, String xaction);
	public RespData getSubmissionSetsForPatient(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction);
	public RespData getDocumentForSubmissionSet(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String submissionsetid, String xaction);
	public RespData getAllForPatient(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction);
	public RespData getDocumentsForPatient(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction);
	public RespData getDocumentForDocument(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String docid, String xaction);
	/**
	 * The only query taking two extra strings, docid then xuuid, both before xaction.
	 */
	public RespData getHistoryForDocument(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String docid, String xuuid, String xaction);
	public RespData getHistoryForFolder(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String folderid, String xaction);
	public RespData resendRequest(boolean openhl7, String url, String idchecked, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String verx, String xaction);
	/**
	 * The write methods take a RespChild row and order their parameters differently from the
	 * queries, so url and idchecked are not in the same positions; setNewPatient carries both
	 * urlname and url.
	 */
	public String setNewPatient(String urlname, boolean secure, String idchecked, String ssn, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String url, RespChild row);
	public String setNewStatus(boolean secure, String idchecked, String url, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String statusCommit, RespChild row, String password);
	public String deleteItem(boolean secure, String idchecked, String url, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String itemName, RespChild row, String password);
	public String updateDoc(String url, String username, boolean sortcreationdatechecked, boolean sortupdatedatechecked, boolean sortudescresched, String cdataUpdate, RespChild row);
	public static class Util {
		/**
		 * Lazily built proxy shared by every caller for the page's lifetime; the plain null check
		 * is enough because GWT client code runs on the browser's single thread.
		 */
		private static XDSQueryAsync instance;
		public static XDSQueryAsync getInstance() {
			if (instance == null) {
				instance = (XDSQueryAsync) GWT.create(XDSQuery.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				// Bound once, inside the null check: a module base ending in /mod/ gives the entry
				// point /mod/XDSQuery, so the server servlet must be mapped to that path.
				target.setServiceEntryPoint(GWT.getModuleBaseURL() + "XDSQuery");
			}
			return instance;
		}
	}
}
