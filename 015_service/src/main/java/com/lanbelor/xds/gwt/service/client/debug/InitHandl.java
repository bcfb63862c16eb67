/*
 * Loads start-up values from the Initrpc service into form widgets. getBaseDir fills a text box
 * with the log base directory, and getXDSurls fills a list box with URLs. Both use one callback
 * class that decides from the widget type how to apply the result, and failures are only logged.
 */
package com.lanbelor.xds.gwt.service.client.debug;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Initrpc;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

public class InitHandl {
	private class MyCallback implements AsyncCallback {
		private Widget comp = null;

		private Widget txtbox = null;

		public MyCallback(Widget comp, Widget txtbox) {
			this.comp = comp;
			this.txtbox = txtbox;
		}

		public void onFailure(Throwable caught) {
			MyLogger.logError(caught.getMessage());
		}

		/**
		 * A TextBox target expects a String result and a ListBox target expects a String array.
		 * Any other widget type ignores the result.
		 */
		public void onSuccess(Object result) {
			if (comp instanceof TextBox) {
				String value = (String) result;
				((TextBox) comp).setText(value);
			} else if (comp instanceof ListBox) {
				ListBox listbox = (ListBox) comp;
				String[] values = (String[]) result;
				for (int i = 0; i < values.length; i++) {
					listbox.addItem(values[i]);
					// Copies only the first entry into the optional text box. With results {a, b},
					// the list gets a and b and the text box shows a. An empty array leaves the
					// text box untouched.
					if (i == 0 && txtbox != null) {
						((TextBox) txtbox).setText(values[i]);
					}
				}
			}
		}
	}

	public void getBaseDir(TextBox txtfield) {
		AsyncCallback callb = new MyCallback(txtfield, null);
		Initrpc.Util.getInstance().getLogBaseDir(callb);
	}

	public void getXDSurls(ListBox listbox, TextBox txtbox) {
		AsyncCallback callb = new MyCallback(listbox, txtbox);
		Initrpc.Util.getInstance().getXDSurls(callb);
	}
}
