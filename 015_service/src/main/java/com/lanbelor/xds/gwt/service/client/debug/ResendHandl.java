/*
 * Asks the Resendrpc service to resend a logged message, identified by base directory, date, IP
 * and file id, to a URL. It shows the returned text in a text area, and failures are only logged.
 */
package com.lanbelor.xds.gwt.service.client.debug;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Resendrpc;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

public class ResendHandl {

	private class MyCallback implements AsyncCallback {
		private TextArea respTxt = null;

		public MyCallback(TextArea respTxt) {
			this.respTxt = respTxt;
			// The area is cleared when the callback is built, before the request is sent. A failed
			// resend therefore leaves it empty rather than showing the previous response.
			respTxt.setText("");
		}

		public void onFailure(Throwable caught) {
			MyLogger.logError(caught.getMessage());
		}

		public void onSuccess(Object result) {
			String value = (String) result;
			System.out.println("value:" + value);
			respTxt.setText(value);
		}
	}

	public void resend(String url, String baseDir, String date, String ip,
			String fileid, TextArea respTxt) {
		Resendrpc.Util.getInstance().resend(url, baseDir, date, ip, fileid,
				new MyCallback(respTxt));
	}
}
