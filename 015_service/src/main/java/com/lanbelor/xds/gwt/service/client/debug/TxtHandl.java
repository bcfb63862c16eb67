/*
 * Reads and writes the text parts of a logged exchange through the Textrpc service, identified by
 * base directory, date, IP and file value. setText sends four independent requests whose replies
 * may arrive in any order, each filling its own text area. The save methods send one text area's
 * content and ignore the reply. Any failure is only logged.
 */
package com.lanbelor.xds.gwt.service.client.debug;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Textrpc;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

public class TxtHandl {
	private class MyCallback implements AsyncCallback {
		private TextArea txt = null;

		public MyCallback(TextArea txt) {
			this.txt = txt;
		}

		public void onFailure(Throwable caught) {
			MyLogger.logError(caught.getMessage());
		}

		public void onSuccess(Object result) {
			String value = (String) result;
			// A null target discards the reply, and both save methods depend on this.
			if (txt != null) {
				txt.setText(value);
			}
		}
	}

	public void saveMimeText(TextArea reqtxt, String baseDir, String date,
			String ip, String fileval) {
		// The text is read when the call is made, so edits after this point are not sent.
		String txt = reqtxt.getText();
		Textrpc.Util.getInstance().setMimeText(txt, baseDir, date, ip, fileval,
				new MyCallback(null));
	}

	public void saveRequestText(TextArea reqtxt, String baseDir, String date,
			String ip, String fileval) {
		String txt = reqtxt.getText();
		Textrpc.Util.getInstance().setRequestText(txt, baseDir, date, ip,
				fileval, new MyCallback(null));

	}

	public void setText(TextArea mimetxt, TextArea exceptiontxt,
			TextArea reqtxt, TextArea resptxt, String baseDir, String date,
			String ip, String fileval) {
		System.out.println("date:" + date + " ip:" + ip + " fileval:" + fileval);
		// No request waits for another, so if one fails while the others succeed, its text area
		// keeps its old content.
		Textrpc.Util.getInstance().getExceptionText(baseDir, date, ip, fileval,
				new MyCallback(exceptiontxt));
		Textrpc.Util.getInstance().getMimeText(baseDir, date, ip, fileval,
				new MyCallback(mimetxt));
		Textrpc.Util.getInstance().getRequestText(baseDir, date, ip, fileval,
				new MyCallback(reqtxt));
		Textrpc.Util.getInstance().getResponseText(baseDir, date, ip, fileval,
				new MyCallback(resptxt));
	}
}
