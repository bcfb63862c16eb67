/*
 * Fills a GWT Tree with date entries fetched from the Daterpc service for a base directory.
 * Failures are logged and leave the tree unchanged.
 */
package com.lanbelor.xds.gwt.service.client.debug;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.lanbelor.xds.gwt.service.client.debug.rpc.Daterpc;
import com.lanbelor.xds.gwt.service.client.log.MyLogger;

public class TreeDate {
	private class MyCallback implements AsyncCallback {
		private Tree tree = null;

		public MyCallback(Tree tree) {
			this.tree = tree;
		}

		public void onFailure(Throwable caught) {
			MyLogger.logError(caught.getMessage());
		}

		public void onSuccess(Object result) {

			String[] values = (String[]) result;
			// Reads the result as flat key/label pairs. For {k1, l1, k2, l2} it adds two items
			// showing l1 and l2, with k1 and k2 as their user objects. The array must hold an even
			// count.
			for (int i = 0; i < values.length; i = i + 2) {
				TreeItem item = new TreeItem();
				item.setText(values[i + 1]);
				item.setUserObject(values[i]);
				tree.addItem(item);
			}
		}
	}

	public void getDateValues(String baseDir, Tree tree) {
		AsyncCallback callb = new MyCallback(tree);
		Daterpc.Util.getInstance().getDates(baseDir, callb);
	}

}
