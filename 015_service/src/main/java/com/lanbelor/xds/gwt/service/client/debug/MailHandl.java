/*
 * Sends a mail request through the Mailrpc service for a logged file identified by base directory,
 * date, IP and file id. The returned string is only printed to standard output, and failures go to
 * MyLogger.
 */
package com.lanbelor.xds.gwt.service.client.debug;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Mailrpc;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

public class MailHandl {

	private class MyCallback implements AsyncCallback {
		public MyCallback() {
		}

		public void onFailure(Throwable caught) {
			MyLogger.logError(caught.getMessage());
		}

		public void onSuccess(Object result) {
			String value = (String) result;
			System.out.println("value:" + value);
		}
	}

	public void doMail(String mail, String baseDir, String date, String ip,
			String fileid) {
		Mailrpc.Util.getInstance().doMail(mail, baseDir, date, ip, fileid,
				new MyCallback());
	}
}
